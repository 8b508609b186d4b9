// Stand-in for the Cubism framework's model3.json setting interface (engine code, not served).
package com.alvaza.browser.live2d.framework;

import com.alvaza.browser.live2d.framework.id.CubismId;
import java.util.Map;

public interface ICubismModelSetting {
    String getModelFileName();
    int getTextureCount();
    String getTextureFileName(int index);
    int getExpressionCount();
    String getExpressionName(int index);
    String getExpressionFileName(int index);
    String getPhysicsFileName();
    String getPoseFileName();
    String getUserDataFile();
    int getEyeBlinkParameterCount();
    CubismId getEyeBlinkParameterId(int index);
    int getLipSyncParameterCount();
    CubismId getLipSyncParameterId(int index);
    int getHitAreasCount();
    String getHitAreaName(int index);
    CubismId getHitAreaId(int index);
    boolean getLayoutMap(Map<String, Float> outLayout);
    int getMotionGroupCount();
    String getMotionGroupName(int index);
    int getMotionCount(String group);
    String getMotionFileName(String group, int index);
    String getMotionSoundFileName(String group, int index);
    float getMotionFadeInTimeValue(String group, int index);
    float getMotionFadeOutTimeValue(String group, int index);
}
