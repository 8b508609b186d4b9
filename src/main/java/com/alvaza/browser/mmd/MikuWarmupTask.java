/*
 * Prepares one scene on a background thread. It takes the entry at index from the scenes list and
 * from the values and enabled arrays, and asks the loader's engine to prepare it. It then logs the
 * elapsed time and returns the prepared Miku. The three collections are read at the same index, so
 * each must have an element there.
 */
package com.alvaza.browser.mmd;

import android.os.SystemClock;
import android.util.Log;

import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.Miku;

import util.LogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Prepares one prebuilt scene on a background thread and logs how long it took.
 */
public final class MikuWarmupTask implements Callable {
    public final MmdModelLoader owner;
    public final List scenes;
    public final int index;
    public final int[] values;
    public final boolean[] enabled;

    public MikuWarmupTask(MmdModelLoader owner, ArrayList scenes, int index, int[] values, boolean[] enabled) {
        this.owner = owner;
        this.scenes = scenes;
        this.index = index;
        this.values = values;
        this.enabled = enabled;
    }

    @Override
    public final Object call() {
        MmdModelLoader loader = this.owner;
        List sceneList = this.scenes;
        int position = this.index;
        int[] valueArray = this.values;
        boolean[] enabledArray = this.enabled;
        // uptimeMillis is monotonic, so changes to the wall clock cannot distort the measured
        // time.
        long uptimeMillis = SystemClock.uptimeMillis();
        Miku prepareMiku = loader.engine.prepareMiku((CoreLogic.PrebuiltScene) sceneList.get(position),
                valueArray[position], enabledArray[position]);
        StringBuilder message = LogBuilder.startIndexed("warmup item[", position, "]: ");
        // The elapsed time is the end minus the start in milliseconds. For example, a start of
        // 1000 and an end of 1120 log 120ms.
        message.append(SystemClock.uptimeMillis() - uptimeMillis);
        message.append("ms");
        Log.i("MMDModel", message.toString());
        return prepareMiku;
    }
}
