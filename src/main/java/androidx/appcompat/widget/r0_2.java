package androidx.appcompat.widget;

import androidx.activity.g_2;

import app.adblock.AdBlockManager;
import app.launcher.callback.BatchProcessorTask;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppLive2DManager;
import com.android.launcher3.LauncherModelBridge;

/**
 * Runs one of several unrelated actions, picked by tag a; b must be the type that tag casts to.
 */
public final class r0_2 implements Runnable {

    public final int a;
    public final Object b;

    public r0_2(int tag, Object target) {
        this.a = tag;
        this.b = target;
    }

    @Override
    public final void run() {
        switch (a) {
            case 5:
                // Run on TaskExecutors.WORKER (LauncherInitTask case 3): loads the installed apps
                // into the launcher's model.
                ((LauncherModelBridge) this.b).loadApps();
                return;
            case 12:
                // Creates the ad-block manager at start-up, off the main thread, since it reads its
                // filter store from disk; later callers get this instance.
                AdBlockManager.getInstance((CandyApplication) this.b);
                return;
            case 14:
                // Filtering was switched on: loads the enabled filter lists, the same job the
                // manager schedules when it is created.
                new g_2(14, (AdBlockManager) this.b).run();
                return;
            case 20:
                // A two-finger tap on the Cubism 3 layer, run on its GL thread: the current model
                // shows its next expression.
                try {
                    LAppLive2DManager manager = LAppDelegate.getInstance().getLive2DManager();
                    if (manager != null) {
                        manager.cycleNextExpression();
                    }
                } catch (Throwable ignored) {
                }
                return;
            case 22:
                // The tab switcher's "close all" was confirmed (run in the background; b is the
                // confirm listener): every tab closes on the main thread, as the page menu's
                // close-all does.
                new BatchProcessorTask(1).run();
                return;
            default:
                return;
        }
    }
}
