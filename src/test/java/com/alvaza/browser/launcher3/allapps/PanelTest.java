package com.alvaza.browser.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PanelTest {
    @Rule
    public final AppStart app = new AppStart();

    static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps a row of the main menu (the menu button's popup). */
    static void menuRow(Launcher launcher, int row) {
        Launcher.menuButton.performClick();
        settle();
        launcher.settingPopup.findViewById(row).performClick();
        settle();
    }

    /** The main menu's Bookmarks / History / Downloads rows open the panel on their page over the web area; back shows the page again. */
    @Test
    public void menuRowsOpenThePanelPagesAndBackShowsThePageAgain() {
        Launcher launcher = app.start();
        launcher.loadUrl("http://example.com/");
        int[][] rows = {{R.id.bookmark_, 0}, {R.id.history_, 1}, {R.id.download_, 3}};
        for (int[] row : rows) {
            menuRow(launcher, row[0]);
            assertTrue(launcher.isInState(LauncherState.ALL_APPS));
            assertEquals(row[1], launcher.appsView.pageController.getCurrentItem());
            assertEquals(View.VISIBLE, launcher.appsView.getVisibility());
            assertEquals(0f, launcher.appsView.getTranslationY(), 0f);
            assertEquals(View.GONE, launcher.webContent.getVisibility());
        }
        launcher.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, launcher.webContent.getVisibility());
        assertEquals(View.GONE, launcher.appsView.getVisibility());
        assertEquals("http://example.com/", shadowOf((WebView) Launcher.getCurrentTab()).getLastLoadedUrl());

        // from the desktop too; a bookmark opened from the panel shows its page
        Launcher.homeButton.performClick();
        settle();
        assertTrue(Launcher.isOnDesktop());
        assertEquals(View.GONE, launcher.webContent.getVisibility());
        menuRow(launcher, R.id.bookmark_);
        assertEquals(View.VISIBLE, launcher.appsView.getVisibility());
        launcher.loadUrl("http://example.org/");
        settle();
        assertEquals(View.VISIBLE, launcher.webContent.getVisibility());
        assertEquals(View.GONE, launcher.appsView.getVisibility());
    }
}
