/*
 * Plain holder for two CameraIndex references; neither is initialised here, so both start null.
 */
package com.alvaza.mmd;

public class CameraPair {

    public CameraIndex m0;

    public CameraIndex m1;
}
