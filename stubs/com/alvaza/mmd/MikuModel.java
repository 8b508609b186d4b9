// Stand-in for the MMD engine's loaded model data (engine code, not served): empty texture and material lists.
package com.alvaza.mmd;

import java.util.ArrayList;
import java.util.HashMap;

public class MikuModel {
    public HashMap<String, TexInfo> mTexture = new HashMap<>();
    public ArrayList<Integer> mToon = new ArrayList<>();
    public ArrayList<Material> mMaterial = new ArrayList<>();

    public void recycleBuffers() {
    }
}
