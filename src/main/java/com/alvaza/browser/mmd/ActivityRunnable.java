/*
 * Holds a ready-listener and a flag; when run, it passes the flag to
 * Live2dMainActivity.onModelCallback along with the activity that the listener holds.
 */
package com.alvaza.browser.mmd;

import app.launcher2.ActivityHolder;
import com.alvaza.browser.live2d.Live2dMainActivity;

public final class ActivityRunnable implements Runnable {
   public final MmdModelLoader.ReadyListener callback;
   public final boolean enabled;

   public ActivityRunnable(MmdModelLoader.ReadyListener callback, boolean enabled) {
      this.callback = callback;
      this.enabled = enabled;
   }

   @Override
   public final void run() {
      MmdModelLoader.ReadyListener callback = this.callback;
      boolean enabled = this.enabled;
      // The listener must also be an ActivityHolder whose activity is a Live2dMainActivity, or one
      // of the casts throws ClassCastException.
      ActivityHolder holder = (ActivityHolder) callback;
      Live2dMainActivity.onModelCallback((Live2dMainActivity) holder.activity, enabled);
   }
}
