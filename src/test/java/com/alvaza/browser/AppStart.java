package com.alvaza.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.activity.DownloadActivity;
import app.adblock.AdBlockManager;
import app.adblock.AdBlockClientHolder;
import app.adblock.AdFilterPrefs;
import app.files.ThreadUtils;
import app.history.FaviconTarget;
import app.sellador.SelladorPrefs;
import browser.trial.UserStatus;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * Starts the main screen as the device does, for the tests of the jobs that begin there. The start's
 * delayed tasks (ThreadUtils.runAfterDelay: script downloads, the vendor's app info) would reach the
 * network, so they are held unrun; the application's waiting pool thread is released afterwards.
 */
public class AppStart extends ExternalResource {
    private Timer saved;
    public ActivityController<Launcher> controller;

    @Override
    protected void before() {
        // Static caches outlive a test: each start reads this run's prefs, as a new process does.
        UserStatus.prefs = null;
        UserStatus.setupConfirmedCache = null;
        DownloadActivity.prefs = null;
        DownloadActivity.prefsEditor = null;
        UserStatus.cachedUserInfo = null;
        saved = ThreadUtils.timer;
        ThreadUtils.timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
            }
        };
    }

    @Override
    protected void after() {
        // and so do the ad-block and script stores: the next test's start opens its own
        AdBlockManager.instance = null;
        AdBlockClientHolder.clients.clear();
        AdFilterPrefs.prefs = null;
        SelladorPrefs.prefs = null;
        SelladorPrefs.enabled = null;
        Launcher.scriptDatabase = null;
        CandyApplication.initLatch.countDown();
        ThreadUtils.timer.cancel();
        ThreadUtils.timer = saved;
    }

    /** The first start: the main screen with the privacy popup, which the user agrees to. */
    public Launcher start() {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        idle();
        if (launcher.privacyPopup != null && launcher.privacyPopup.window.isShowing()) {
            launcher.privacyPopup.contentView.findViewById(R.id.privacy_confirm).performClick();
            idle();
        }
        return launcher;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background threads (the GL thread, executors) work meanwhile. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A request of the page, as the WebView asks its client on a loader thread. */
    public static WebResourceResponse request(FaviconTarget tab, String url) {
        WebResourceResponse response = shadowOf(tab).getWebViewClient().shouldInterceptRequest(tab, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        idle();
        return response;
    }

    /** Loads url in the current tab, whose client hears the page start and end as from the engine. */
    public static FaviconTarget open(String url) {
        FaviconTarget tab = (FaviconTarget) Launcher.getCurrentTab();
        tab.loadUrl(url);
        shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
        return tab;
    }

    /** Opens the screen of a row of the main menu (the menu button's popup), as the device starts it. */
    public static <T extends Activity> T openFromMenu(Launcher launcher, int row, Class<T> type) {
        launcher.menuButton.performClick();
        idle();
        launcher.settingPopup.findViewById(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** The popup of type shown last over the activity's window (popups are views of its decor). */
    public static <T extends View> T shownPopup(Activity activity, Class<T> type) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(decor.getChildAt(i))) {
                return type.cast(decor.getChildAt(i));
            }
        }
        return null;
    }
}
