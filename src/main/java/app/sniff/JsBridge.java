/*
 * Receives calls made by page JavaScript through the WebView interface and re-posts each one to
 * the main looper as a task carrying this bridge and the call's arguments.
 */
package app.sniff;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import app.tasks.BrowserTask;

import com.android.launcher3.PageTitleTask;
import com.android.launcher3.UrlUtils;

public final class JsBridge {
    public final SniffCollector callback;

    /**
     * WebView invokes interface methods on its own background thread, so all work is handed to
     * this main-thread handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(SniffCollector callback, Context context) {
        this.callback = callback;
        if (context != null) {
            context.getApplicationContext();
        }
    }

    @JavascriptInterface
    public void report(String jsonStr) {
        // Null or empty reports are dropped before any task is posted.
        if (jsonStr != null && !jsonStr.isEmpty()) {
            mainHandler.post(new BrowserTask(this, 10, jsonStr));
        }
    }

    @JavascriptInterface
    public void setPageMeta(String key, String value) {
        mainHandler.post(new UrlUtils(this, key, value, 3));
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        mainHandler.post(new PageTitleTask(this, 14, title));
    }
}
