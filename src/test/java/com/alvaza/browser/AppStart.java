package com.alvaza.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.activity.DownloadActivity;
import app.files.ThreadUtils;
import browser.trial.UserStatus;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Timer;
import java.util.TimerTask;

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
        // Static caches outlive a test: read this run's prefs, as the start's background task does.
        UserStatus.prefs = null;
        UserStatus.setupConfirmedCache = null;
        UserStatus.getPrefs();
        DownloadActivity.prefs = null;
        DownloadActivity.prefsEditor = null;
        saved = ThreadUtils.timer;
        ThreadUtils.timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
            }
        };
    }

    @Override
    protected void after() {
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
}
