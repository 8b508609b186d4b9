/*
 * Wraps one deferred call in a Runnable. The kind chosen at construction picks which static
 * handler run() calls, and the two untyped slots are cast to that handler's argument types.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$15;
import android.net.Uri;

import java.io.File;
import java.util.List;

public final class ActionRunnable implements Runnable {
    /**
     * Values 0 to 3 each pick a handler, and any other value falls through to the Uri branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    @Override
    public final void run() {
        // Each branch casts first and second without checks, so a pair that does not match kind
        // throws ClassCastException inside run(), not at construction.
        switch (kind) {
            case 0:
                Live2dMainActivity$15.onResult((Live2dMainActivity$15) first, (String) second);
                break;
            case 1:
                LAppLive2DManager.dispatchWatermarkState(
                        (LAppLive2DManager.OnWatermarkStateChangedListener) first,
                        (String) second);
                break;
            case 2:
                Live2dMainActivity.handleFileResult((File) first, (String) second);
                break;
            case 3:
                Live2dMainActivity.handleModelList((Live2dMainActivity) first, (List) second);
                break;
            default:
                Live2dMainActivity.handleUriResult((Uri) first, (String) second);
                break;
        }
    }
}
