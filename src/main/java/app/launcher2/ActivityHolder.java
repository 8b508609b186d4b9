package app.launcher2;

import com.alvaza.browser.mmd.MmdModelLoader;

/** Holds the activity that an MMD loader reports to; mmd.ActivityRunnable casts it back. */
public final class ActivityHolder implements MmdModelLoader.ReadyListener {
    public final int kind;
    public final Object activity;

    public ActivityHolder(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }
}
