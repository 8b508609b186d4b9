// Stand-in for the Cubism framework's physics (engine code, not served): validates physics3.json, simulates nothing.
package com.alvaza.browser.live2d.framework.physics;

import com.alvaza.browser.live2d.framework.model.CubismModel;

public class CubismPhysics {
    public static CubismPhysics create(byte[] physics3json) {
        try {
            new org.json.JSONObject(new String(physics3json, java.nio.charset.StandardCharsets.UTF_8));
            return new CubismPhysics();
        } catch (Exception e) {
            return null;
        }
    }

    public void evaluate(CubismModel model, float deltaTimeSeconds) {
    }
}
