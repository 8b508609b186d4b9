/*
 * Directory filter that accepts only names ending in .pmx, in any letter case.
 */
package com.alvaza.browser.mmd;

import java.io.File;
import java.io.FilenameFilter;

public final class PmxFilenameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String name) {
        return name.toLowerCase().endsWith(".pmx");
    }
}
