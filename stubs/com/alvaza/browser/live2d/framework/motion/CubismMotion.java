// Stand-in for the Cubism framework's motion3.json motion (engine code, not served): reads timing from Meta, evaluates no curves.
package com.alvaza.browser.live2d.framework.motion;

import com.alvaza.browser.live2d.framework.id.CubismId;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CubismMotion extends ACubismMotion {
    private List<CubismId> eyeBlinkIds = new ArrayList<>(), lipSyncIds = new ArrayList<>();

    /** Null when the buffer is not motion3.json. */
    public static CubismMotion create(byte[] buffer) {
        try {
            JSONObject meta = new JSONObject(new String(buffer, StandardCharsets.UTF_8)).getJSONObject("Meta");
            CubismMotion motion = new CubismMotion();
            motion.durationSeconds = (float) meta.optDouble("Duration", 0);
            motion.loop = meta.optBoolean("Loop", false);
            motion.fadeInSeconds = (float) meta.optDouble("FadeInTime", 1);
            motion.fadeOutSeconds = (float) meta.optDouble("FadeOutTime", 1);
            return motion;
        } catch (Exception e) {
            return null;
        }
    }

    public void setEffectIds(List<CubismId> eyeBlinkParameterIds, List<CubismId> lipSyncParameterIds) {
        // The ids are only stored and never read, unlike the Cubism framework, which drives them
        // from the motion's eye-blink and lip-sync curves.
        eyeBlinkIds = eyeBlinkParameterIds;
        lipSyncIds = lipSyncParameterIds;
    }

    public void setLoop(boolean loop) { this.loop = loop; }
}
