/*
 * The read-only view of a model's settings that loaders query: file names, expressions, layout,
 * initial parameter and part values, hit areas, and motions per group. Each indexed getter takes
 * an index below the count given by its matching count getter.
 */
package com.alvaza.browser.live2dv2.utils.android;

import java.util.Map;

/**
 * The settings of a Cubism 2 model (its model.json).
 */
public interface ModelSetting {
    String getModelName();
    String getModelFile();
    String[] getTextureFiles();
    String[] getExpressionNames();
    String[] getExpressionFiles();
    String getPhysicsFile();
    String getPoseFile();
    boolean getLayout(Map<String, Float> layout);
    String[] getSoundPaths();
    int getInitParamNum();
    String getInitParamID(int i);
    float getInitParamValue(int i);
    int getInitPartsVisibleNum();
    String getInitPartsVisibleID(int i);
    float getInitPartsVisibleValue(int i);
    int getHitAreasNum();
    String getHitAreaName(int i);
    String getHitAreaID(int i);
    int getMotionNum(String group);
    String getMotionFile(String group, int i);
    String getMotionSound(String group, int i);
    int getMotionFadeIn(String group, int i);
    int getMotionFadeOut(String group, int i);
}
