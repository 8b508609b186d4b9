/*
 * Receives the string result of a JavaScript evaluation and hands the browser to
 * Launcher.handleBlankPage when the result is exactly "true" and NetworkUtils.isAboutBlank(url,
 * false) returns false.
 */
package app.history;

import android.webkit.ValueCallback;

import app.files.NetworkUtils;

import com.alvaza.browser.launcher3.Launcher;

public final class BoolResultCallback implements ValueCallback {
    public final String url;
    public final BrowserView browser;

    public BoolResultCallback(BrowserView browser, String url) {
        this.url = url;
        this.browser = browser;
    }

    @Override
    public final void onReceiveValue(Object object) {
        String url = this.url;
        BrowserView browser = this.browser;
        String resultValue = (String) object;

        // Any other result, null included, does nothing.
        if ("true".equals(resultValue) && !NetworkUtils.isAboutBlank(url, false)) {
            Launcher.handleBlankPage(browser);
        }
    }
}
