// Stand-in for the Cubism framework's pose (part switching) effect (engine code, not served): validates pose3.json only.
package com.alvaza.browser.live2d.framework.effect;

import com.alvaza.browser.live2d.framework.model.CubismModel;

public class CubismPose {
    public static CubismPose create(byte[] pose3json) {
        try {
            new org.json.JSONObject(new String(pose3json, java.nio.charset.StandardCharsets.UTF_8));
            return new CubismPose();
        } catch (Exception e) {
            return null;
        }
    }

    public void updateParameters(CubismModel model, float deltaTimeSeconds) {
    }
}
