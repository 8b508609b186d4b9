/*
 * Serializable camera keyframe record: frame number, three-element location and rotation arrays,
 * interp bytes, length, view_angle and a perspective byte.
 */
package com.alvaza.mmd;

import java.io.Serializable;

public class CameraIndex implements Serializable {

    private static final long serialVersionUID = -123458049479150457L;

    public int frame_no;
    public float[] location = new float[3];
    public float[] rotation = new float[3];
    public byte[] interp;
    public float length;
    public float view_angle;

    public byte perspective;
}
