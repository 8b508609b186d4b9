// Stand-in for the Cubism framework's eye blink (engine code, not served): closes the eyes briefly every few seconds.
package com.alvaza.browser.live2d.framework.effect;

import com.alvaza.browser.live2d.framework.ICubismModelSetting;
import com.alvaza.browser.live2d.framework.id.CubismId;
import com.alvaza.browser.live2d.framework.model.CubismModel;
import java.util.ArrayList;
import java.util.List;

public class CubismEyeBlink {
    private final List<CubismId> ids = new ArrayList<>();
    private float time;

    public static CubismEyeBlink create(ICubismModelSetting setting) {
        CubismEyeBlink blink = new CubismEyeBlink();
        for (int i = 0; setting != null && i < setting.getEyeBlinkParameterCount(); i++) blink.ids.add(setting.getEyeBlinkParameterId(i));
        return blink;
    }

    public void updateParameters(CubismModel model, float deltaTimeSeconds) {
        // The cycle is a fixed 4 s with the eyes shut (0) only after 3.85 s; the framework blinks
        // at random intervals and closes and reopens gradually.
        time = (time + deltaTimeSeconds) % 4f;
        float open = time < 3.85f ? 1f : 0f;
        for (CubismId id : ids) model.setParameterValue(id, open);
    }
}
