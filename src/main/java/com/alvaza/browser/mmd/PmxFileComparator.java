/*
 * Orders PmxSorter.PmxEntry objects in three steps: entries whose folder name equals a non-empty
 * key come first, then smaller file sizes, then display names compared without regard to case.
 */
package com.alvaza.browser.mmd;

import java.util.Comparator;

public final class PmxFileComparator implements Comparator<Object> {
    public final String key;

    public PmxFileComparator(String key) { this.key = key; }

    @Override
    public final int compare(Object o1, Object o2) {
        PmxSorter.PmxEntry e1 = (PmxSorter.PmxEntry) o1, e2 = (PmxSorter.PmxEntry) o2;
        boolean p1 = e1 != null && key != null && !key.isEmpty() && key.equals(e1.getFolderName()), p2 = e2 != null && key != null && !key.isEmpty() && key.equals(e2.getFolderName());
        // A match maps to 0 and a miss to 1, so cp - cp2 is -1 when only o1 matches. With key
        // "Miku", the entry in folder Miku sorts ahead of all others whatever its size.
        int cp = p1 ? 0 : 1, cp2 = p2 ? 0 : 1;
        if (cp != cp2) return cp - cp2;
        int cs = Long.compare(e1.getFileSize(), e2.getFileSize());
        return cs != 0 ? cs : e1.getDisplayName().compareToIgnoreCase(e2.getDisplayName());
    }
}
