/*
 * Numbers global bone indices densely in the order they are first claimed; unclaimed or
 * out-of-range indices read as -1, and reset restarts numbering from zero.
 */
package com.alvaza.mmd;

import java.util.Arrays;

public final class BoneRenameTable {

    private final int[] map;
    private int next;

    public BoneRenameTable(int boneCount) {
        this.map = new int[Math.max(0, boneCount)];
        reset();
    }

    public int boneCount() { return map.length; }

    public void claim(int globalIndex) {
        if (globalIndex < 0 || globalIndex >= map.length) return;
        // Repeat claims keep the first number: claiming 7, 3, 7 maps 7 to 0 and 3 to 1, leaving
        // next at 2.
        if (map[globalIndex] >= 0)                         return;
        map[globalIndex] = next++;
    }

    public int localOf(int globalIndex) {
        if (globalIndex < 0 || globalIndex >= map.length) return -1;
        return map[globalIndex];
    }

    public int next() { return next; }

    public int[] raw() { return map; }

    public void reset() {
        Arrays.fill(map, -1);
        next = 0;
    }

    public int size() {
        int n = 0;
        for (int v : map) if (v >= 0) n++;
        return n;
    }
}
