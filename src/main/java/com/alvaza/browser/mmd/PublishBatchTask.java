/*
 * Publishes a batch of prepared scenes, pairing each PrebuiltScene with the Miku at the same
 * index, then restores the loader's transforms. If a scene is no longer current or its Miku is
 * null, the physics worlds of that item and of all later ones are freed, and the rest of the batch
 * is not published. Items already published stay. restoreTransforms runs in both cases.
 */
package com.alvaza.browser.mmd;

import android.util.Log;

import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.Miku;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量发布：依次对整组 PrebuiltScene 调用 publishMiku；
 * 遇到过期项则释放该项及剩余项的物理世界并放弃整批。
 */
public final class PublishBatchTask implements Runnable {
    public final MmdModelLoader model;
    /**
     * Here epoch is only written to the log.
     */
    public final long epoch;
    public final List<CoreLogic.PrebuiltScene> scenes;
    public final List<Miku> mikus;

    public PublishBatchTask(MmdModelLoader model, long epoch,
                     ArrayList<CoreLogic.PrebuiltScene> scenes, ArrayList<Miku> mikus) {
        this.model = model;
        this.epoch = epoch;
        this.scenes = scenes;
        this.mikus = mikus;
    }

    @Override
    public final void run() {
        Log.i("MMDModel", "publish batch: 一次性发布 " + scenes.size() + " 个模型(主+附加), 期间不出帧");
        // scenes and mikus are read at the same index, so mikus must be at least as long as
        // scenes.
        for (int i = 0; i < scenes.size(); i++) {
            CoreLogic.PrebuiltScene ps = scenes.get(i);
            Miku miku = mikus.get(i);
            // 场景已过期或模型缺失
            if (!ps.isCurrent() || miku == null) {
                // 过期：释放此项及剩余 miku 的物理世界
                Log.i("MMDModel", "publish batch stale, 整批丢弃 epoch=" + epoch);
                // With four items and item 2 stale, items 0 and 1 stay published, and
                // freePhysicsWorldOf is called for the Mikus at indexes 2 and 3.
                for (int j = i; j < scenes.size(); j++) {
                    CoreLogic engine = model.engine;
                    engine.freePhysicsWorldOf(mikus.get(j));
                }
                break;
            }
            model.engine.publishMiku(miku, ps);
        }
        model.restoreTransforms();
    }
}
