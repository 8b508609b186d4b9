/*
 * Robolectric tests of the search box widget in cell (0, 0) of desktop page 0: suggestions from
 * its own engine, visited pages matching its text, setting its engine from its engine popup, and
 * its tabs that open the apps panel or the Live2d screen. Each test starts from the default
 * desktop through WorkspaceTest.startWithDefaults. The LocalServer rule stands in for the default
 * engines' suggest hosts by pointing NetworkUtils.hostsServer at it before each test and clearing
 * it after, since the field is static and would otherwise leak into later tests. Results are read
 * from the current tab's last loaded URL, shared with LauncherSearchTest.
 */
package com.alvaza.browser.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.bookmark.data.History;
import app.files.NetworkUtils;
import app.search3.GoogleSuggestEngine;
import app.search3.SearchEngine;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.live2d.Live2dMainActivity;
import com.alvaza.browser.search.view.SearchEngineAttachPopupView;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.android.launcher3.LauncherState;
import com.dahai.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The search box along the top of the main desktop page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchBoxTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    // The default engines' suggest hosts are answered by the local server.
    @Before
    public void hostsHere() {
        NetworkUtils.hostsServer = server.url("");
    }

    @After
    public void hostsBack() {
        NetworkUtils.hostsServer = null;
    }

    static SearchBoxLayout searchBox(Launcher launcher) {
        // The box is the view in cell (0, 0) of the first desktop page; the cast fails if the
        // default layout puts anything else there.
        return (SearchBoxLayout) WorkspaceTest.page(launcher, 0).getChildAt(0, 0);
    }

    static String loaded() {
        return LauncherSearchTest.loaded(Launcher.getCurrentTab());
    }

    @Test
    public void typedWordsGetTheEnginesSuggestionsAndAreSearchedWithTheBoxsEngine() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        SearchBoxLayout box = searchBox(launcher);
        SearchEngine local = new GoogleSuggestEngine("Local", server.url("/search?q="), server.url("/suggest?q="));
        // Sets the engine on this box only, stored under its own engineKey rather than the
        // toolbar's "currentSE".
        box.applySearchEngine(local, box.engineKey, true);
        server.serve("/suggest", "application/json", "[[\"red apples\",0],[\"red wine\",0]]");

        // The box is tapped before typing, as a user would, before the text change that sets off
        // the suggestion request.
        box.searchText.performClick();
        box.searchText.setText("red");
        // The popup is created lazily, so it may be null until the first reply; the wait needs it
        // showing with the served words in order.
        LauncherSearchTest.waitFor(() -> box.suggestWordPopup != null && box.suggestWordPopup.isShow()
                && Arrays.asList("red apples", "red wine").equals(box.suggestWordPopup.keywords));
        // The typed text is sent as q, and this is the latest request.
        assertEquals("/suggest?q=red", server.requests.get(server.requests.size() - 1));
        // A tapped suggestion is searched with the box's engine.
        box.suggestWordPopup.tagLayout.getChildAt(0).performClick();
        AppStart.idle();
        assertEquals(local.buildUrl("red apples"), loaded());

        box.searchText.setText("blue sky");
        box.searchButton.performClick();
        AppStart.idle();
        assertEquals(local.buildUrl("blue sky"), loaded());
    }

    @Test
    public void aVisitedPageHoldingTheTypedWordsIsOfferedAndATapOpensIt() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        // Same visit setup as in LauncherSearchTest, then home so the desktop and its box are
        // showing.
        History.idCache.evictAll();
        shadowOf((WebView) Launcher.getCurrentTab()).performSuccessfulPageLoadClientCallbacks();
        Launcher.urlInput.setText("example.com");
        Launcher.reloadButton.performClick();
        LauncherSearchTest.waitFor(() -> History.idCache.get("http://example.com") != null);
        Launcher.homeButton.performClick();
        WorkspaceTest.settle();
        SearchBoxLayout box = searchBox(launcher);

        // Unlike the word suggestions above, no tap on the box is needed for page matches to
        // appear.
        box.searchText.setText("ex");
        LauncherSearchTest.waitFor(() -> box.suggestUrlPopup != null && box.suggestUrlPopup.isShow()
                && box.suggestUrlPopup.urls.contains("http://example.com"));
        // Runs the looper so the URL rows are laid out before child 0 is clicked.
        AppStart.idle();
        box.suggestUrlPopup.urlRecyclerView.getChildAt(0).performClick();
        AppStart.idle();
        assertEquals("http://example.com", loaded());
    }

    @Test
    public void anEngineSetAsDefaultInTheBoxsEnginePopupSearchesItsWordsAndStaysAfterARestart() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        SearchBoxLayout box = searchBox(launcher);
        box.seIcon.performClick();
        AppStart.idle();
        SearchEngineAttachPopupView popup = box.enginePopup;
        int zhihu = popup.engines.indexOf(Launcher.zhihuEngine);
        // A drag start on the engine's row brings up menuPopup; item 3 is the set-default entry.
        popup.itemTouchHelper.startDrag(popup.recyclerView.findViewHolderForAdapterPosition(zhihu));
        popup.menuPopup.selectListener.onSelect(3, R.string.set_default);
        AppStart.idle();
        assertSame(Launcher.zhihuEngine, box.currentEngine);
        // findEngine resolves the key to the engine object, so the choice is stored under the
        // box's key.
        assertSame(Launcher.zhihuEngine, SearchEngine.findEngine(box.engineKey));

        box.searchText.setText("red apples");
        box.searchButton.performClick();
        AppStart.idle();
        assertEquals(Launcher.zhihuEngine.buildUrl("red apples"), loaded());

        // the next start reads the box back from the store, with its engine
        app.controller.recreate();
        // Settles the recreated activity's workspace so the box has been rebuilt from the store.
        WorkspaceTest.settle();
        assertSame(Launcher.zhihuEngine, searchBox(app.controller.get()).currentEngine);
    }

    @Test
    public void itsBookmarksHistoryAndDownloadsTabsOpenThePanelAtTheirPages() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        // Pairs of tab view id and expected apps-panel page: bookmarks 0, history 1, downloads 3.
        int[][] tabs = {{R.id.tab_bookmark_wg, 0}, {R.id.tab_history_wg, 1}, {R.id.tab_download_wg, 3}};
        for (int[] tab : tabs) {
            searchBox(launcher).findViewById(tab[0]).performClick();
            WorkspaceTest.settle();
            // Each tab switches to the ALL_APPS state with the panel visible at its page.
            assertTrue(launcher.isInState(LauncherState.ALL_APPS));
            assertEquals(tab[1], launcher.appsView.pageController.getCurrentItem());
            assertEquals(View.VISIBLE, launcher.appsView.getVisibility());
            // Home returns to the desktop before the next tab, so each click starts from the same
            // state.
            Launcher.homeButton.performClick();
            WorkspaceTest.settle();
            assertTrue(Launcher.isOnDesktop());
        }
    }

    @Test
    public void itsPetTabOpensTheLive2dScreen() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        searchBox(launcher).findViewById(R.id.tab_pet_wg).performClick();
        // The click starts the Live2d activity instead of changing launcher state.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Live2dMainActivity.class.getName(), started.getComponent().getClassName());
        // Building that activity from the started intent must not finish it immediately.
        assertFalse(Robolectric.buildActivity(Live2dMainActivity.class, started).setup().get().isFinishing());
    }
}
