/*
 * Checks PrivacyButtonListener against the privacy popup on a first run. Declining must leave the
 * background start waiting and the default uncaught handler unchanged; agreeing must release both.
 * The start task runs on a real thread, with CandyApplication.initLatch as the gate between it and
 * the choice. firstRun clears UserStatus' static caches, and releaseTheStart counts the latch down
 * so no start thread stays blocked.
 */
package app.launcher.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.activity.k_2;

import app.popup.style.PopupWindowHolder;
import browser.trial.UserStatus;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyButtonListenerTest {

    @Before
    public void firstRun() {
        // Static caches outlive a test: begin unconfirmed, with this run's prefs.
        UserStatus.prefs = null;
        UserStatus.setupConfirmedCache = null;
    }

    @After
    public void releaseTheStart() {
        CandyApplication.initLatch.countDown();
    }

    @Test
    public void onlyAgreeingReleasesTheStartAndTheCrashReporter() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The task the application's start runs in the background.
        Thread start = new Thread(new k_2(8, RuntimeEnvironment.getApplication()));
        // A real thread, so the test can later see whether it is still blocked.
        start.start();
        // The activity is only created, not set up, so none of its lifecycle runs.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).get();
        // Set by hand because the activity was never started; code reading Launcher.instance sees
        // this one.
        Launcher.instance = launcher;
        PrivacyButtonListener listener = new PrivacyButtonListener(launcher);

        // A new popup for each click, since the listener works with the one in
        // launcher.privacyPopup.
        launcher.privacyPopup = popup(launcher);
        // The listener acts on the clicked view's id, so a plain View with privacy_no is enough.
        listener.onClick(button(launcher, R.id.privacy_no));
        // 300 ms is time enough for the thread to end had declining released it; it must still be
        // alive.
        start.join(300);
        assertTrue(start.isAlive());
        assertEquals(1, CandyApplication.initLatch.getCount());
        // Declining leaves the default uncaught handler as it was.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

        launcher.privacyPopup = popup(launcher);
        listener.onClick(button(launcher, R.id.privacy_confirm));
        // Up to 5 s for the released start thread to finish.
        start.join(5000);
        assertFalse(start.isAlive());
        assertEquals(0, CandyApplication.initLatch.getCount());
        // Agreeing also stores setupConfirmedKey as true.
        assertTrue(UserStatus.getPrefs().getBoolean(UserStatus.setupConfirmedKey, false));
        // The default handler changed, so agreeing installed the crash reporter.
        assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }

    private static PopupWindowHolder popup(Launcher launcher) {
        PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(launcher);
        builder.setContentView(new View(launcher));
        return builder.build();
    }

    /**
     * Gives a bare View the button's id, which is all onClick looks at.
     */
    private static View button(Launcher launcher, int id) {
        View view = new View(launcher);
        view.setId(id);
        return view;
    }
}
