/*
 * Parallel-array form of frame_no and weight, both sized to max at construction.
 */
package com.alvaza.mmd;

public class FaceIndexA {

    public int frame_no[];
    public float weight[];

    public FaceIndexA(int max) {
        frame_no = new int[max];
        weight = new float[max];
    }
}
