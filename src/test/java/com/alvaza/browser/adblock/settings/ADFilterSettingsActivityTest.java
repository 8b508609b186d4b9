/*
 * Drives ad blocking end to end against the local server. First the built-in filter lists are
 * repointed at it, and a list of two rules is added from the settings screen. Then a page opened
 * in a tab has its ad request blocked, which the counter and the blocking popup both show.
 * Finally, whitelisting the page's site from the page menu lets the same request through.
 * AdBlockManager, FilterUpdater and Launcher keep this state in static fields, which the test
 * reads directly.
 */
package com.alvaza.browser.adblock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import app.filter.FilterSubscription;
import app.history.FaviconTarget;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ADFilterSettingsActivityTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    /** The built-in lists come from this machine too: their addresses are pointed at the local server. */
    public static void pointListsAt(LocalServer server, Launcher launcher) {
        // getInstance is called first so that the static filterRules map is filled before the loop
        // rewrites its urls.
        AdBlockManager.getInstance(launcher);
        for (FilterSubscription list : AdBlockManager.filterRules.values()) {
            // Each list id becomes /lists/<id> on the local server; nothing is served there, so
            // those fetches get 404.
            list.url = server.url("/lists/" + list.id);
        }
    }

    @Test
    public void aListSubscribedInTheScreenBlocksAPagesRequestsExceptOnAWhitelistedSite() throws Exception {
        server.serve("/two.txt", "text/plain", "||ads.example.com^\n||track.example.net^\n");
        Launcher launcher = app.start();
        pointListsAt(server, launcher);
        ADFilterSettingsActivity screen = AppStart.openFromMenu(launcher, R.id.adfilter, ADFilterSettingsActivity.class);
        // its add / update / reset items sit in the action bar
        assertNotNull(screen.getSupportActionBar());
        ((SwitchCompat) screen.findViewById(R.id.enableSwitch)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.menu_add_filter);
        AppStart.idle();
        ((EditText) screen.addFilterPopup.findViewById(R.id.filterUrlEdit)).setText(server.url("/two.txt"));
        ((EditText) screen.addFilterPopup.findViewById(R.id.filterName)).setText("two");
        screen.addFilterPopup.findViewById(R.id.tv_confirm).performClick();
        // The download finishes off the test thread, so this polls at most 100 times at 50 ms
        // (about five seconds) until the list named "two" exists and reports it has downloaded.
        for (int i = 0; i < 100 && (FilterUpdater.filterMap.get("two") == null || !FilterUpdater.filterMap.get("two").hasDownloaded()); i++) {
            Thread.sleep(50);
        }
        // The served text has two lines, one rule per host, so the count is 2.
        assertEquals(2, FilterUpdater.filterMap.get("two").filtersCount);
        screen.finish();

        FaviconTarget tab = AppStart.open("http://news.example.org/");
        // The ad request gets a non-null result and the site's own script gets null; after
        // whitelisting below, the ad request gets null as well.
        assertNotNull(AppStart.request(tab, "http://ads.example.com/banner.js"));
        assertNull(AppStart.request(tab, "http://news.example.org/site.js"));
        // The one blocked request so far shows as "1" on the visible counter, and tapping it lists
        // that single entry.
        assertEquals("1", Launcher.countText.getText().toString());
        assertEquals(View.VISIBLE, Launcher.countText.getVisibility());
        Launcher.countText.performClick();
        AppStart.idle();
        assertTrue(launcher.blockingPopup.isShow());
        assertEquals(1, launcher.blockingPopup.recyclerView.getAdapter().getItemCount());
        launcher.blockingPopup.dismiss();

        // the page menu's white list, offered with the page's site
        launcher.moreButton.performClick();
        AppStart.idle();
        // Calls the menu's listener directly with position 0 and the white-list string id, as a
        // tap on that item would.
        launcher.attachPopup.selectListener.onSelect(0, R.string.ad_white_list);
        AppStart.idle();
        launcher.whiteListPopup.findViewById(R.id.ad_white_add).performClick();
        // With the page's site whitelisted, the rule that matched banner.js no longer blocks it.
        assertNull(AppStart.request(tab, "http://ads.example.com/banner.js"));
    }
}
