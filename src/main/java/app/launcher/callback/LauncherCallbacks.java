/*
 * Receives sniffed media resources and sets each one's request to the FaviconTarget passed in as
 * target. It logs the type and URL, then posts further work to the UI thread of the Launcher
 * passed in as arg.
 */
package app.launcher.callback;

import android.app.Activity;
import android.util.Log;

import com.alvaza.browser.launcher3.Launcher;

import app.history.FaviconTarget;
import app.sniff.SniffCollector;
import app.sniff.SniffResource;

public final class LauncherCallbacks implements SniffCollector.ResourceListener {
    public final Object target;
    public final Object arg;

    public LauncherCallbacks(Object target, Object arg) {
        this.target = target;
        this.arg = arg;
    }

    public final void onSniffMedia(SniffResource resource) {
        // Both fields are plain Objects, so a wrong argument type fails here with a
        // ClassCastException.
        FaviconTarget target = (FaviconTarget) this.target;
        Activity launcher = (Launcher) arg;
        String str = FaviconTarget.tag;
        target.getClass();
        resource.request = target;
        launcher.getClass();
        Log.d("SniffDebug", "onSniffMedia type=" + resource.mediaType + " url=" + resource.url);
        launcher.runOnUiThread(new com.android.launcher3.j0_2(launcher, 7, resource));
    }
}
