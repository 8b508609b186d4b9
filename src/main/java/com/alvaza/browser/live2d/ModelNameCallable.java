/*
 * Wraps, as a Callable, a task that decodes a texture bitmap for the given model name and kind
 * through LAppModel.decodeTextureBitmap.
 */
package com.alvaza.browser.live2d;

import java.util.concurrent.Callable;

public final class ModelNameCallable implements Callable {
    public final String modelName;
    public final int modelKind;

    public ModelNameCallable(String modelName, int modelKind) {
        this.modelName = modelName;
        this.modelKind = modelKind;
    }

    @Override
    public final Object call() {
        // The arguments are passed kind first, then name, which is the reverse of the
        // constructor's order.
        return LAppModel.decodeTextureBitmap(this.modelKind, this.modelName);
    }
}
