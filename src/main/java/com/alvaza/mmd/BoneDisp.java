/*
 * Plain mutable record holding a short bone_index and a byte bone_disp_frame_index.
 */
package com.alvaza.mmd;

public class BoneDisp {
    public short bone_index;
    public byte bone_disp_frame_index;
}
