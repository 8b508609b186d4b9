/*
 * Sorts PmxEntry items into a new list in PmxFileComparator's priority order, leaving the caller's
 * list as it was.
 */
package com.alvaza.browser.mmd;

import java.util.ArrayList;
import java.util.Collections;

/**
 * PMX 文件排序工具 — 统一优先级排序逻辑
 */
public final class PmxSorter {

    public interface PmxEntry {
        String getFolderName();
        String getDisplayName();
        long getFileSize();
    }

    /**
     * 按优先级排列：
     * 1. 与 key 相同的目录优先
     * 2. 文件大小小的在前
     * 3. 名称字母序（忽略大小写）
     */
    public static <T extends PmxEntry> ArrayList<T> sortWithPriority(String key, ArrayList<T> entries) {
        // Collections.sort is stable, so entries that compare equal keep their input order.
        ArrayList<T> list = new ArrayList<T>(entries);
        Collections.sort(list, new PmxFileComparator(key));
        return list;
    }
}
