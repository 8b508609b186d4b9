/*
 * WebView script result callback. It stamps the reply time into launcher.transTimestamp[0] and
 * sets Launcher.translateFlags[0] from the result. It then calls getTransUrl on the tab that ran
 * the script.
 */
package app.launcher.callback;

import android.webkit.ValueCallback;

import app.files.DateFormats;
import app.history.BrowserView;
import com.alvaza.browser.launcher3.Launcher;

import java.time.ZoneId;

/**
 * WebView 脚本执行结果回调
 * 记录回调时间戳和结果标志，然后获取翻译 URL
 */
public final class TransUrlCallback implements ValueCallback {
    public final Launcher launcher;
    public final BrowserView webView;

    public TransUrlCallback(Launcher launcher, BrowserView webView) {
        this.launcher = launcher;
        this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        long[] jArr = launcher.transTimestamp;
        ZoneId zoneId = DateFormats.systemZone;
        jArr[0] = System.currentTimeMillis();
        // evaluateJavascript delivers JSON, so only a boolean true result (text "true", any case)
        // sets the flag. A JS string "true" arrives quoted, and a null result gives false.
        Launcher.translateFlags[0] = "true".equalsIgnoreCase(result);
        this.webView.getTransUrl();
    }
}
