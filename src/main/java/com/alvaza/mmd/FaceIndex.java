/*
 * Serializable keyframe value pairing an int frame_no with a float weight.
 */
package com.alvaza.mmd;

import java.io.Serializable;

public class FaceIndex implements Serializable {

    private static final long serialVersionUID = -6822607769731832013L;

    public int frame_no;
    public float weight;
}
