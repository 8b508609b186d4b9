/*
 * Robolectric tests that start the launcher, open the settings screen from the main menu and click
 * its preferences directly. Each test gets the preference fragment through open, which idles once
 * the screen is up, and screen, which takes the fragment from the content frame. The assertions
 * read the values back where the rest of the app reads them: the shared launcher prefs, the saved
 * wallpaper state and static flags on other classes. The upgrade test points a static base URL at
 * the local server and replaces the static timer for the length of the call.
 */
package com.alvaza.browser.launcher3.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import app.allapps.menu.AllAppsTransitionController;
import app.files.NetworkUtils;
import app.files.ThreadUtils;
import browser.trial.UserStatus;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.wallpaper.WallpaperState;
import com.android.launcher3.LauncherFlags;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsActivityTest {
    /**
     * JUnit applies both rule fields around each test; the server rule collects every request it
     * receives in server.requests, which the upgrade test counts.
     */
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    SettingsActivity open(Launcher launcher) {
        SettingsActivity settings = AppStart.openFromMenu(launcher, R.id.settings, SettingsActivity.class);
        // Idling lets the work posted while the screen opens run, so the fragment is in the
        // content frame before screen looks it up.
        AppStart.idle();
        return settings;
    }

    static SettingsActivity.LauncherSettingsFragment screen(SettingsActivity settings) {
        // The cast assumes the content frame holds a LauncherSettingsFragment; any other fragment
        // there makes it throw ClassCastException.
        return (SettingsActivity.LauncherSettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theMainMenusSettingsWriteWhatTheirListenersSayAndTheAppReadsItBack() {
        Launcher launcher = app.start();
        SettingsActivity settings = open(launcher);
        SettingsActivity.LauncherSettingsFragment screen = screen(settings);

        // Two clicks and then a third check that the preference flips the saved active flag both
        // ways, each time read back through WallpaperState.loadFromPrefs.
        screen.live2dWallpaperPref.performClick();
        screen.live2dWallpaperPref.performClick();
        assertTrue(WallpaperState.loadFromPrefs().active);
        screen.live2dWallpaperPref.performClick();
        assertFalse(WallpaperState.loadFromPrefs().active);

        // the page gesture's edge: one choice of three
        screen.gestureLeftRadio.performClick();
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check: "web_gesture_left" defaults to false but must be true, and
        // "web_gesture_both" defaults to true but must be false.
        assertTrue(LauncherFlags.getPrefs().getBoolean("web_gesture_left", false));
        assertFalse(LauncherFlags.getPrefs().getBoolean("web_gesture_both", true));
        // The static flags are checked too, so the choice has to reach the controller's fields and
        // not only the prefs.
        assertTrue(AllAppsTransitionController.webGestureLeft);
        assertFalse(AllAppsTransitionController.webGestureBoth);

        screen.findPreference("set_default_browser").performClick();
        AppStart.idle();
        // Nothing opens until the confirm popup's confirm text is clicked; the idle after it lets
        // the resulting start run.
        AppStart.shownPopup(settings, ConfirmPopupView.class).getConfirmTextView().performClick();
        AppStart.idle();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void reopeningTheSettingsKeepsTheSavedGridAndDockSizes() {
        Launcher launcher = app.start();
        // commit writes the values before the screen opens, so the seek bars are built from 5 rows
        // and 4 dock columns.
        LauncherFlags.getPrefs().edit().putInt("workspace_grid_row", 5).putInt("hotseat_column", 4).commit();
        SettingsActivity.LauncherSettingsFragment screen = screen(open(launcher));
        assertEquals(5, screen.workspaceRowSeek.getValue());
        assertEquals(4, screen.hotseatColumnSeek.getValue());
        // Opening the screen must not write a different dock column count back to the prefs.
        assertEquals(4, LauncherFlags.getPrefs().getInt("hotseat_column", 0));
    }

    @Test
    public void theFolderGridShowsItsRowAndColumnCount() {
        SettingsActivity.LauncherSettingsFragment screen = screen(open(app.start()));
        // Scrolling binds the folder grid row, so its valueText shows a value; the idle lets that
        // binding run.
        screen.scrollToPreference(screen.folderGridSeek);
        AppStart.idle();
        // the default grid: three rows of three
        assertEquals("3", screen.folderGridSeek.valueText.getText().toString());
    }

    @Test
    public void theUpgradeCheckByHandEndsInItsErrorPathAndLeavesTheTrialAsItWas() throws Exception {
        Launcher launcher = app.start();
        // The trial's end time and active state are taken before the check so that the check can
        // be shown to leave both unchanged.
        long trialEnd = UserStatus.prefs.getLong(UserStatus.expireTimeKey, 0);
        boolean active = UserStatus.isActive();
        // the vendor's server is not here: its base address is pointed at this machine
        String vendor = NetworkUtils.apiBaseUrlSecure;
        NetworkUtils.apiBaseUrlSecure = server.url("");
        List<TimerTask> later = new ArrayList<>();
        // Only the two-argument schedule is overridden: tasks scheduled with a delay are collected
        // in later, and the test runs them by hand with no waiting.
        ThreadUtils.timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                later.add(task);
            }
        };
        try {
            screen(open(launcher)).checkUpgradeCategory.titleClickListener.onClick(null);
            for (TimerTask task : later) {
                task.run();
            }
            // Polls at most 100 times, 50 ms apart (up to 5 seconds), until the server has seen a
            // request; the extra 300 ms gives the error path time to finish.
            for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
        } finally {
            // The base URL is put back even when the click or a task throws.
            NetworkUtils.apiBaseUrlSecure = vendor;
        }
        // Exactly one request proves that the check reached the local server once.
        assertEquals(1, server.requests.size());
        // the answer's path (not the error's) would record the day's check
        assertEquals("", UserStatus.prefs.getString(UserStatus.lastFetchDateKey, ""));
        assertEquals(trialEnd, UserStatus.prefs.getLong(UserStatus.expireTimeKey, 0));
        assertEquals(active, UserStatus.isActive());
    }
}
