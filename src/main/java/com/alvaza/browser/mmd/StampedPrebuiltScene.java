/*
 * A prebuilt scene stamped with two counters at creation; it is current only while it holds a
 * model and both stamps still equal the manager's generation counter and epoch.
 */
package com.alvaza.browser.mmd;

import com.alvaza.mmd.CoreLogic;

public final class StampedPrebuiltScene extends CoreLogic.PrebuiltScene {
    public final MmdModelLoader manager;
    public final long generation;
    public final long sceneVersion;

    public StampedPrebuiltScene(MmdModelLoader manager, long generation, long sceneVersion) { this.manager = manager; this.generation = generation; this.sceneVersion = sceneVersion; }

    @Override
    public final boolean isCurrent() {
        return (this.generation == manager.generation.get() && this.sceneVersion == manager.epoch) && this.model != null;
    }
}
