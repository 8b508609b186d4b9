// Stand-in for the MMD engine's material record (engine code, not served).
package com.alvaza.mmd;

public class Material {
    public String texture;
    public String sphere;
}
