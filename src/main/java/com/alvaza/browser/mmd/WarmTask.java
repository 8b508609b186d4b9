/*
 * Pre-builds a model with its motion into the engine's reuse cache before the real scene build.
 * Mode 0 only re-posts the same request as mode 1 onto the scene's load executor; mode 1, and any
 * other mode, does the work. Work is skipped when requestId no longer matches the scene's
 * generation counter, when the engine already holds a model, or when epoch is above zero, meaning
 * a real build has begun.
 */
package com.alvaza.browser.mmd;

import android.util.Log;
import app.text.StringFormatter;

import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.Material;
import com.alvaza.mmd.Miku;
import com.alvaza.mmd.MikuModel;
import com.alvaza.mmd.TextureFile;

import java.util.ArrayList;

public final class WarmTask implements Runnable {

    public final int mode;
    public final MmdModelLoader scene;
    public final long requestId;
    public final String motionPath;
    public final String modelName;

    public WarmTask(final MmdModelLoader scene, final long requestId, final String motionPath, final String modelName, final int mode) {
        this.mode = mode;
        this.scene = scene;
        this.requestId = requestId;
        this.modelName = modelName;
        this.motionPath = motionPath;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:{
                // The new task keeps the same requestId, so the generation check below still
                // applies after the hop.
                scene.loadExecutor.execute(new WarmTask(scene, requestId, motionPath, modelName, 1));
                break;
            }
            case 1:
            default:{
                // 世代校验：请求已被更新的请求取代时直接跳过
                if (requestId != scene.generation.get()) {
                    Log.i("MMDModel", "warm superseded skip: req=" + requestId + " cur=" + scene.generation.get() + " motion=" + motionPath);
                    break;
                }
                ArrayList<Miku> mikuList = scene.engine.getMiku();
                if (mikuList != null && !mikuList.isEmpty()) {
                    Log.i("MMDModel", StringFormatter.newBuilder("warm skip(settle 后场景非空): ").append(scene.modelFileName).toString());
                } else if (scene.epoch > 0) {
                    Log.i("MMDModel", StringFormatter.newBuilder("warm skip(真实构建已开始): ").append(scene.modelFileName).toString());
                } else {
                    // prepareInto fills ps, including model and cacheKey; each material's texture
                    // and sphere image are collected so their bitmaps load now too.
                    CoreLogic.PrebuiltScene ps = new CoreLogic.PrebuiltScene();
                    try {
                        scene.engine.prepareInto(scene.baseDir, modelName, motionPath, ps);
                        // 顺带预热模型材质的贴图位图
                        if (ps.model != null && ps.model.mMaterial != null) {
                            ArrayList<String> texFiles = new ArrayList<>();
                            for (Material mat : ps.model.mMaterial) {
                                if (mat == null) continue;
                                if (mat.texture != null) texFiles.add(mat.texture);
                                if (mat.sphere != null) texFiles.add(mat.sphere);
                            }
                            TextureFile.preloadBitmaps(texFiles);
                        }
                        // Stored under the cache key that prepareInto filled in, after the last
                        // step that can throw, so the catch below never recycles a cached model.
                        scene.engine.cacheModelPut(ps.cacheKey, ps.model);
                        Log.i("MMDModel", "warm done: 场景已入复用缓存 " + scene.modelFileName + " req=" + requestId);
                    } catch (Throwable t) {
                        Log.i("MMDModel", "warm failed: " + t);
                        // On failure a model already prepared into ps is recycled rather than
                        // cached.
                        if (ps.model != null) {
                            final ArrayList<MikuModel> toRecycle = new ArrayList<>(1);
                            toRecycle.add(ps.model);
                            MmdModelLoader.recycleModels(toRecycle);
                        }
                    }
                }
                break;
            }
        }
    }
}
