/*
 * Holds one process-wide key in a static field; bindKey overwrites it, and readers see the last
 * value written.
 */
package com.alvaza.browser.mmd;

/** 记录跳舞分组弹窗当前编辑的模型 key。 */
public final class GroupStateStore {
    public static String boundKey;

    public static void bindKey(String key) {
        boundKey = key;
    }
}
