/*
 * Starts the app three times in one test against a LocalServer and checks what the deferred start
 * step shows each time. pointListsAt sends filter list downloads to the local server, which serves
 * one rule for AdGuardChinese. The starts share stored state, so each start behaves by what
 * happened in the starts before it. Their order is what the test checks.
 */
package app.launcher.callback;

import static com.alvaza.browser.adblock.settings.ADFilterSettingsActivityTest.pointListsAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.adblock.AdFilterPrefs;
import app.adblock.FilterUpdater;
import app.filter.FilterSubscription;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.RateFiveStarPopupView;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start's deferred step (LauncherInitTask 4): its prompts and scheduled checks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LauncherPopupTaskTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void laterStartsOfferAdBlockingThenFetchTheDueListsAndAskOnceForARating() throws Exception {
        // One rule line, so a filtersCount of 1 later shows this exact body was fetched and
        // parsed.
        server.serve("/lists/AdGuardChinese", "text/plain", "||ads.example.com^\n");
        Launcher first = app.start();
        // Done before the later starts, so their list download reaches the local server.
        pointListsAt(server, first);
        // the first start's privacy popup is all it asks
        assertNull(AppStart.shownPopup(first, ConfirmPopupView.class));

        Launcher second = app.start();
        ConfirmPopupView offer = AppStart.shownPopup(second, ConfirmPopupView.class);
        assertEquals(second.getString(R.string.open_adblock_pop_title), ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        offer.getConfirmTextView().performClick();
        // Idling runs the confirm click's work; the switch is then polled up to 100 times at 50
        // ms, about 5 s, as it may finish later.
        AppStart.idle();
        for (int i = 0; i < 100 && !AdFilterPrefs.isFilterEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AdFilterPrefs.isFilterEnabled());

        Launcher third = app.start();
        // The third start offers ad blocking no more and shows the rating popup instead.
        assertNull(AppStart.shownPopup(third, ConfirmPopupView.class));
        assertNotNull(AppStart.shownPopup(third, RateFiveStarPopupView.class));
        // the built-in list that is on by default was never downloaded: the scheduled check fetches it
        FilterSubscription list = FilterUpdater.filterMap.get("AdGuardChinese");
        // Polled the same way, up to about 5 s, until the scheduled check has downloaded the list.
        for (int i = 0; i < 100 && !list.hasDownloaded(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, list.filtersCount);
        // A page then requests a script on ads.example.com, the host the fetched rule names, and
        // the result must be non-null.
        assertNotNull(AppStart.request(AppStart.open("http://news.example.org/"), "http://ads.example.com/x.js"));
    }
}
