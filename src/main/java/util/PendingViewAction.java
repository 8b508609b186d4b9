package util;

import android.view.View;

/**
 * An action on a view that may run once ready is set (Launcher.PostActionOnEndListener sets it
 * and posts the action to targetView).
 */
public abstract class PendingViewAction implements Runnable {
    public boolean ready;
    public View targetView;
}
