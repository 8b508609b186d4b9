/*
 * Defers either a text task on the nested Live2dMainActivity$3 object or URI handling on the
 * activity, depending on the mode.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$3;
import android.net.Uri;

public final class ActivityUriRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    /**
     * Typed as Comparable because both a String and a Uri fit it. Mode 0 needs a String, and every
     * other mode needs a Uri.
     */
    public final Comparable uri;

    public ActivityUriRunnable(Object owner, Comparable uri, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity$3.runTextTask((Live2dMainActivity$3) this.owner, (String) this.uri);
                return;
            default:
                Live2dMainActivity.handleUri((Live2dMainActivity) this.owner, (Uri) this.uri);
                return;
        }
    }
}
