package com.alvaza.browser.mmd;

/** Mode 0 restores the saved transforms; any other mode notifies that loading is ready. */
public final class ModelActionTask implements Runnable {
    public final int mode;
    public final MmdModelLoader loader;

    public ModelActionTask(MmdModelLoader loader, int mode) {
        this.mode = mode;
        this.loader = loader;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                loader.notifyReady(false);
                return;
            case 0:
                loader.restoreTransforms();
                return;
        }
    }
}
