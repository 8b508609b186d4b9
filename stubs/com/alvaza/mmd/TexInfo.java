// Stand-in for the MMD engine's texture record (engine code, not served).
package com.alvaza.mmd;

public class TexInfo {
    public int tex;
}
