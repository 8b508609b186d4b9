/*
 * When run, clears WebView browsing data: cookies, web storage, saved form data, page icons and
 * geolocation grants. It also deletes the files in the cache's sniff_thumbs folder and then
 * flushes the cookie store.
 */
package app.launcher.callback;

import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.alvaza.browser.launcher3.Launcher;

import java.io.File;

public final class ClearBrowsingDataTask implements Runnable {

    public final Launcher launcher;

    public ClearBrowsingDataTask(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase.getInstance(Launcher.context).clearFormData();
        WebIconDatabase.getInstance().removeAllIcons();
        GeolocationPermissions.getInstance().clearAll();
        GeolocationPermissions.getInstance().clearAll();
        File dir = new File(launcher.getCacheDir(), "sniff_thumbs");
        // mkdirs makes sure the folder exists. listFiles can still return null on an I/O error,
        // hence the check. Only direct children are deleted, so a non-empty subfolder stays.
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        // Any failure from flush is swallowed so that it cannot escape run().
        try {
            CookieManager.getInstance().flush();
        } catch (Throwable ignored) {
        }
    }
}
