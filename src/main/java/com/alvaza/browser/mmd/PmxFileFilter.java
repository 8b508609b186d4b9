/*
 * Accepts file names ending in .pmx in any letter case, ignoring the directory.
 */
package com.alvaza.browser.mmd;

import java.io.File;
import java.io.FilenameFilter;

public final class PmxFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".pmx");
    }
}
