/*
 * Accepts file names ending in .pmx in any letter case, ignoring the directory.
 */
package com.alvaza.browser.mmd;

import java.io.File;
import java.io.FilenameFilter;

public final class PmxFilter implements FilenameFilter {
    @Override
    public final boolean accept(File directory, String fileName) {
        return fileName.toLowerCase().endsWith(".pmx");
    }
}
