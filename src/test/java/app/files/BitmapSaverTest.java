/*
 * Drives the started app's current WebView tab. The test loads a URL and calls the chrome client's
 * onReceivedIcon with a 16 by 16 bitmap. It then waits for the icon file to be written. The file
 * path comes from NetworkUtils' favicon key for that URL. Launcher.pendingIconKeys holds the key
 * while the write is outstanding, so the test waits until the key has left the set and the file
 * has content.
 */
package app.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BitmapSaverTest {
    @Rule
    public final AppStart app = new AppStart();

    /** The icon a page reports is written to the icon cache under its host's key, off the main thread. */
    @Test
    public void aPagesReceivedIconIsSavedToTheIconCache() throws Exception {
        app.start();
        WebView tab = (WebView) Launcher.getCurrentTab();
        String url = "https://icons.example/page";
        tab.loadUrl(url);
        String key = NetworkUtils.getFaviconKey(url);
        File file = new File(NetworkUtils.getIconCachePath(key));
        // The file must be absent before the icon arrives, so a later non-zero length can only
        // come from this save.
        assertFalse(file.exists());

        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // Polls up to 250 times at 20 ms (about 5 s) while the key is pending or the file is
        // empty. The write runs off the main thread, so checking at once would race it.
        for (int i = 0; i < 250 && (Launcher.pendingIconKeys.contains(key) || file.length() == 0); i++) {
            Thread.sleep(20);
        }
        assertTrue(file.length() > 0);
        assertFalse(Launcher.pendingIconKeys.contains(key));
    }
}
