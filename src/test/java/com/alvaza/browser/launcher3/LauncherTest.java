/*
 * Robolectric tests of the launcher acting as a browser: the first-run privacy popup, the URL bar
 * loading addresses or searching words in the same tab, back navigation, and links sent from other
 * apps as VIEW intents. enter types into the static URL field, presses Enter, runs the looper and
 * records the result, so each test builds a back list page by page. Intents are checked twice:
 * once resolving through the package manager and once by starting or re-delivering to the
 * activity.
 */
package com.alvaza.browser.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.history.BrowserView;
import com.alvaza.browser.AppStart;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LauncherTest {
    /**
     * Set up for its teardown and statics; these tests build the activity themselves instead of
     * calling start().
     */
    @Rule
    public final AppStart app = new AppStart();

    static void enter(String text) {
        Launcher.urlInput.setText(text);
        // Only the key-down of Enter is sent, which is enough to submit the URL bar.
        Launcher.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The load is posted, so the main looper must run before the shadow shows it.
        shadowOf(Looper.getMainLooper()).idle();
        record();
    }

    // Robolectric's WebView keeps no back list: enter each loaded page as the engine would.
    static void record() {
        WebView tab = (WebView) Launcher.getCurrentTab();
        shadowOf(tab).pushEntryToHistory(shadowOf(tab).getLastLoadedUrl());
    }

    /** First run: the privacy popup asks; then one tab on the home page, URL bar loads or searches, back returns. */
    @Test
    public void urlBarLoadsAddressesSearchesWordsAndBackReturns() {
        // Built straight through Robolectric rather than app.start(), so the privacy popup is
        // still up.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        AppStart.idle();
        assertTrue(launcher.privacyPopup.window.isShowing());
        launcher.privacyPopup.contentView.findViewById(R.id.privacy_confirm).performClick();
        assertFalse(launcher.privacyPopup.window.isShowing());

        assertEquals(1, Launcher.tabs.size());
        WebView tab = (WebView) Launcher.getCurrentTab();
        assertEquals(BrowserView.defaultUrl, shadowOf(tab).getLastLoadedUrl());
        // Records the home page so back has somewhere to return.
        record();

        enter("example.com/page");
        assertEquals("http://example.com/page", shadowOf(tab).getLastLoadedUrl());

        enter("red apples");
        // Words with a space are treated as a search with the current engine, and no new tab
        // opens.
        assertEquals(Launcher.currentSearchEngine.buildUrl("red apples"), shadowOf(tab).getLastLoadedUrl());
        assertEquals(1, Launcher.tabs.size());

        // Back skips the search page and returns to the page recorded before it.
        launcher.onBackPressed();
        assertEquals("http://example.com/page", tab.getUrl());
    }

    /** A link tapped in another app resolves to the launcher and opens in a tab, on a cold start and while running. */
    @Test
    public void linkFromAnotherAppOpensInTab() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/cold"));
        // The manifest must route an https VIEW intent to Launcher for other apps' links to reach
        // it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(Launcher.class.getName(), info.activityInfo.name);

        // Cold start: the intent's URL is loaded in the current tab.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, view).setup().get();
        AppStart.idle();
        assertEquals("https://example.org/cold", shadowOf((WebView) Launcher.getCurrentTab()).getLastLoadedUrl());
        int open = Launcher.tabs.size();

        // While running, a new intent opens one more tab and makes it current.
        launcher.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/warm")));
        AppStart.idle();
        assertEquals(open + 1, Launcher.tabs.size());
        assertEquals("https://example.org/warm", shadowOf((WebView) Launcher.getCurrentTab()).getLastLoadedUrl());
    }
}
