/*
 * Robolectric tests that drive the launcher's toolbar search panel, its engine grid and the
 * bookmark form through real clicks and text changes, then read the outcome back from Launcher's
 * static fields, the saved engine lists and the WebView shadow. The AppStart rule starts the app,
 * and the LocalServer rule answers search, suggestion, page and icon requests while recording each
 * path asked for. Shared helpers do most of the setup: useLocalEngine makes an engine on that
 * server the current one, openGrid opens the engine grid, type opens the panel and fills its text,
 * and waitFor polls while running the main looper until background work has landed. Tests check
 * persistence by loading engine lists back from the store rather than trusting in-memory views.
 */
package com.alvaza.browser.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.History;
import app.history.BrowserView;
import app.search3.GoogleSuggestEngine;
import app.search3.SearchEngine;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.search.view.SEConfirmPopupView;
import com.alvaza.browser.search.view.SearchEnginePopupView;
import com.alvaza.browser.taglayout.TagLayout;
import com.android.launcher3.LauncherFlags;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LauncherSearchTest {
    /**
     * Supplies start(), which returns the running Launcher, and the static idle and shownPopup
     * helpers used throughout.
     */
    @Rule
    public final AppStart app = new AppStart();
    /**
     * Local HTTP server: serve maps a path to a content type and body, url builds an address on
     * it, and requests lists each requested path with its query.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /** Runs the main looper until the background tasks have brought about done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep plus a looper run, so roughly three seconds; a
        // condition that is already true returns without any idling.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            AppStart.idle();
        }
        // Turns a timeout into a failure here, so the test never goes on with state the background
        // work has not yet produced.
        assertTrue(done.getAsBoolean());
    }

    /** The popup of that class shown last over the window. */
    static <T extends View> T shown(Launcher launcher, Class<T> type) {
        T popup = AppStart.shownPopup(launcher, type);
        // shownPopup yields null when no popup of that type is up; the error names the type so the
        // failure points at the missing popup.
        if (popup == null) {
            throw new AssertionError(type + " is not shown");
        }
        return popup;
    }

    /** An engine whose search and suggestions are on the local server, made the current one. */
    SearchEngine useLocalEngine() {
        // Both prefixes end in "q=", so the typed words are appended as the query, which is why
        // the first test later finds "/suggest?q=ex" among the server's requests.
        SearchEngine engine = new GoogleSuggestEngine("Local", server.url("/search?q="), server.url("/suggest?q="));
        // "currentSE" is the preference key that
        // anEngineSetAsDefaultInTheGridBecomesTheToolbarsIcon later reads the current engine's URL
        // back from.
        Launcher.setSearchEngine(engine, "currentSE", true);
        return engine;
    }

    /** The toolbar's engine grid, opened from the engine icon. */
    static SearchEnginePopupView openGrid(Launcher launcher) {
        launcher.searchEngineIcon.performClick();
        // The popup is built in response to the click, so the looper must run before
        // searchEnginePopup is read.
        AppStart.idle();
        return (SearchEnginePopupView) launcher.searchEnginePopup;
    }

    static String loaded(BrowserView tab) {
        // Robolectric's shadow records the last URL passed to loadUrl; the cast relies on each
        // BrowserView being a WebView.
        return shadowOf((WebView) tab).getLastLoadedUrl();
    }

    /** The search panel under the toolbar (its button in the bottom bar), with text typed in. */
    static void type(Launcher launcher, String text) {
        // Nothing here runs the looper, so callers must idle or waitFor before checking anything
        // the text change set off.
        launcher.closeButton.performClick();
        launcher.searchText.setText(text);
    }

    @Test
    public void typedTextListsAVisitedPageAndTheEnginesSuggestionsAndATappedPageOpens() throws Exception {
        Launcher launcher = app.start();
        // Clearing the cache means the wait below succeeds only once this test's own visit has
        // been recorded.
        History.idCache.evictAll();
        // Robolectric's WebView fires no client callbacks by itself; this runs the successful-load
        // callbacks on the current tab.
        shadowOf((WebView) Launcher.getCurrentTab()).performSuccessfulPageLoadClientCallbacks();
        Launcher.urlInput.setText("example.com");
        Launcher.reloadButton.performClick();
        waitFor(() -> History.idCache.get("http://example.com") != null);
        // The reply is a list of [word, number] pairs; only the words reach searchTags, in the
        // order served.
        server.serve("/suggest", "application/json", "[[\"example words\",0],[\"exam\",0]]");
        useLocalEngine();

        type(launcher, "ex");
        // History matches and engine suggestions arrive separately, so the wait needs both before
        // asserting on either.
        waitFor(() -> launcher.suggestionItems.contains("http://example.com") && launcher.searchTags.size() == 2);
        assertEquals(Arrays.asList("example words", "exam"), launcher.searchTags);
        assertTrue(server.requests.contains("/suggest?q=ex"));

        // Row 0 is the visited page, so page matches are listed ahead of the engine's words.
        launcher.suggestList.getChildAt(0).performClick();
        AppStart.idle();
        assertEquals("http://example.com", loaded(Launcher.getCurrentTab()));
    }

    @Test
    public void anEngineCheckedInTheToolbarsGridSearchesTooInATabBehind() throws Exception {
        Launcher launcher = app.start();
        SearchEngine local = useLocalEngine();
        SearchEnginePopupView grid = openGrid(launcher);
        // Its position in the grid is also its position in the saved group list, which is read
        // back below; it starts unchecked so the click is what checks it.
        int zhihu = grid.searchEngines.indexOf(Launcher.zhihuEngine);
        assertFalse(Launcher.zhihuEngine.checked);
        // A view holder exists only for a laid-out row, so this relies on the engine's row being
        // on screen.
        grid.recyclerView.findViewHolderForAdapterPosition(zhihu).itemView.findViewById(R.id.se_icon_item).performClick();
        AppStart.idle();
        // Reloading from the store shows the checked flag was saved, not just set on the shared
        // object.
        assertTrue(Launcher.loadSearchEngines(Launcher.searchEngineGroup).get(zhihu).checked);

        type(launcher, "red apples");
        launcher.searchButton.performClick();
        AppStart.idle();
        // The current engine loads in the current tab, while each checked engine opens its own
        // tab, found below by scanning every tab's last URL.
        assertEquals(local.buildUrl("red apples"), loaded(Launcher.getCurrentTab()));
        ArrayList<String> urls = new ArrayList<>();
        for (BrowserView tab : Launcher.tabs) {
            urls.add(loaded(tab));
        }
        assertTrue(urls.contains(Launcher.zhihuEngine.buildUrl("red apples")));
        // The words are also saved to search history, which
        // searchedWordsAreTagsThatSearchAndAreRemovedOneByOneOrAll relies on.
        assertTrue(Launcher.searchHistory.getSearchKeys().contains("red apples"));
    }

    /** The toolbar's switch button offers the engines under the searched word; a picked one searches it. */
    @Test
    public void theSwitchButtonSearchesTheWordWithAnotherEngine() {
        Launcher launcher = app.start();
        useLocalEngine();
        type(launcher, "red apples");
        launcher.searchButton.performClick();
        AppStart.idle();

        // The popup title repeats the last searched words, so the search above must run first.
        Launcher.shiftSearchEngineButton.performClick();
        AppStart.idle();
        assertEquals("Search red apples with", launcher.enginePopup.titleView.getText().toString());
        // The first argument is a position in Launcher.searchEngines: picking 1 loads
        // searchEngines.get(1) with the same words.
        launcher.enginePopup.selectListener.onSelect(1, 0);
        AppStart.idle();
        assertEquals(Launcher.searchEngines.get(1).buildUrl("red apples"), loaded(Launcher.getCurrentTab()));
    }

    @Test
    public void anEngineWithoutUrlIsNotAddedAndItsDialogStaysOpen() {
        Launcher launcher = app.start();
        SearchEnginePopupView grid = openGrid(launcher);
        int count = grid.searchEngines.size();
        // The add button opens an SEConfirmPopupView for a new engine.
        grid.findViewById(R.id.se_add).performClick();
        AppStart.idle();
        SEConfirmPopupView dialog = shown(launcher, SEConfirmPopupView.class);
        dialog.nameEdit.setText("Local");
        // With a name but no URL the confirm is refused: the dialog stays up, keeps the typed
        // name, and the grid does not grow.
        dialog.confirmButton.performClick();
        AppStart.idle();
        assertTrue(dialog.isShow());
        assertEquals("Local", dialog.nameEdit.getText().toString());
        assertEquals(count, grid.searchEngines.size());

        dialog.urlEdit.setText(server.url("/search?q="));
        // Once a URL is given the same confirm succeeds, the dialog closes, and the new engine is
        // saved at the end of the group list, at index count.
        dialog.confirmButton.performClick();
        AppStart.idle();
        assertFalse(dialog.isShow());
        ArrayList<SearchEngine> saved = Launcher.loadSearchEngines(Launcher.searchEngineGroup);
        assertEquals(count + 1, saved.size());
        assertEquals(server.url("/search?q="), saved.get(count).url);
    }

    /** An added engine's page names its icon relative to the page: the icon is fetched from beside the page. */
    @Test
    public void anAddedEnginesIconIsFetchedFromBesideItsPage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 16×16 PNG, so the served icon decodes as an image.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        // The page names its icon "logo.png" relative to itself; resolved against /find/search.php
        // this is /find/logo.png.
        server.serve("/find/search.php", "text/html", "<head><link rel=\"icon\" href=\"logo.png\"></head>");
        server.serve("/find/logo.png", "image/png", png.toByteArray());
        Launcher launcher = app.start();
        SearchEnginePopupView grid = openGrid(launcher);
        grid.findViewById(R.id.se_add).performClick();
        AppStart.idle();
        SEConfirmPopupView dialog = shown(launcher, SEConfirmPopupView.class);
        dialog.nameEdit.setText("Local");
        dialog.urlEdit.setText(server.url("/find/search.php?q="));
        dialog.confirmButton.performClick();
        // Any request ending in logo.png ends the wait; /logo.png, resolved against the server
        // root, would end it too but fail the exact check below, whose message lists every
        // request.
        waitFor(() -> server.requests.stream().anyMatch(request -> request.endsWith("logo.png")));
        assertTrue(server.requests.toString(), server.requests.contains("/find/logo.png"));
    }

    @Test
    public void anEngineSetAsDefaultInTheGridBecomesTheToolbarsIcon() {
        Launcher launcher = app.start();
        SearchEnginePopupView grid = openGrid(launcher);
        int zhihu = grid.searchEngines.indexOf(Launcher.zhihuEngine);
        // Starting a drag on the engine's row brings up the grid's attachPopup menu that the next
        // line answers.
        grid.itemTouchHelper.startDrag(grid.recyclerView.findViewHolderForAdapterPosition(zhihu));
        // Menu item 3 is the set-default entry; the second argument is its label's string id.
        grid.attachPopup.selectListener.onSelect(3, R.string.set_default);
        AppStart.idle();
        assertSame(Launcher.zhihuEngine, Launcher.currentSearchEngine);
        // The default is stored as the engine's URL under the "currentSE" key.
        assertEquals(Launcher.zhihuEngine.url, Launcher.getSharedPreferences().getString("currentSE", ""));
        // getDrawable returns a new object on each call, so the icon is matched by its shared
        // constant state.
        assertSame(launcher.getDrawable(R.drawable.zhihu).getConstantState(), launcher.searchEngineIcon.getDrawable().getConstantState());
    }

    @Test
    public void anEngineEditedOrDeletedInTheGridsMenuStaysSo() {
        Launcher launcher = app.start();
        SearchEnginePopupView grid = openGrid(launcher);
        // Row 1's menu; item 0 is edit.
        grid.itemTouchHelper.startDrag(grid.recyclerView.findViewHolderForAdapterPosition(1));
        grid.attachPopup.selectListener.onSelect(0, R.string.edit);
        AppStart.idle();
        SEConfirmPopupView dialog = shown(launcher, SEConfirmPopupView.class);
        dialog.nameEdit.setText("Renamed");
        dialog.confirmButton.performClick();
        AppStart.idle();
        // The rename reaches the saved list at the same position.
        assertEquals("Renamed", Launcher.loadSearchEngines(Launcher.searchEngineGroup).get(1).title);

        // The engine after row 1 is kept before the delete, to check it moves up into row 1's
        // place.
        SearchEngine second = (SearchEngine) grid.searchEngines.get(2);
        grid.itemTouchHelper.startDrag(grid.recyclerView.findViewHolderForAdapterPosition(1));
        grid.attachPopup.selectListener.onSelect(1, R.string.delete);
        AppStart.idle();
        // Delete asks for confirmation first; clicking the confirm text is what removes the row.
        shown(launcher, ConfirmPopupView.class).getConfirmTextView().performClick();
        AppStart.idle();
        // Built-in engines are loaded back as the same shared objects, so assertSame holds only if
        // the stored list now has this engine at index 1.
        assertSame(second, Launcher.loadSearchEngines(Launcher.searchEngineGroup).get(1));
        // The toolbar's engine switcher keeps its own list.
        assertEquals(Launcher.defaultSearchEngines.size(), Launcher.loadSearchEngines(Launcher.engineCategory).size());
    }

    @Test
    public void aSavedEngineListComesBackInOrderWithItsFlagsAndEditedEnginesKeepTheirClass() {
        app.start();
        // The shared built-in engine is changed, saved, then restored below, so any checked flag
        // or new title seen after loading must come from the store.
        Launcher.zhihuEngine.checked = true;
        String zhihuTitle = Launcher.zhihuEngine.title;
        Launcher.zhihuEngine.title = "Renamed";
        // An edited copy of a built-in engine, saved under its own URL.
        SearchEngine edited = Launcher.googleEngine.copy();
        edited.title = "My Google";
        edited.url = "https://g.example/?q=";
        // Arguments are 0, title, search URL, suggest URL and remark; the last two are checked
        // after loading.
        SearchEngine added = new SearchEngine(0, "Added", "https://added.example/?q=", "https://added.example/s?q=", "mine");
        // Saved in the order added, zhihuEngine, edited; they must come back in that order.
        LauncherFlags.saveList(Launcher.getSharedPreferences(), Arrays.asList(added, Launcher.zhihuEngine, edited), "test_list");
        Launcher.zhihuEngine.checked = false;
        Launcher.zhihuEngine.title = zhihuTitle;

        ArrayList<SearchEngine> back = Launcher.loadSearchEngines("test_list");
        assertEquals(3, back.size());
        assertEquals(SearchEngine.class, back.get(0).getClass());
        assertEquals("https://added.example/s?q=", back.get(0).suggestUrl);
        assertEquals("mine", back.get(0).remark);
        // A stored built-in comes back as the shared object itself, with the saved checked flag
        // and title written onto it, undoing the restore above.
        assertSame(Launcher.zhihuEngine, back.get(1));
        assertTrue(back.get(1).checked);
        assertEquals("Renamed", back.get(1).title);
        // The edited copy keeps its subclass but is a new object, not the built-in.
        assertTrue(back.get(2) instanceof GoogleSuggestEngine);
        assertNotSame(Launcher.googleEngine, back.get(2));
        assertEquals("My Google", back.get(2).title);
        assertEquals("https://g.example/?q=", back.get(2).url);
        // Loading the edited copy did not replace the built-in in searchEngineMap under its URL.
        assertEquals(Launcher.googleEngine.url, Launcher.searchEngineMap.get(Launcher.googleEngine.url).url);
    }

    @Test
    public void searchedWordsAreTagsThatSearchAndAreRemovedOneByOneOrAll() {
        Launcher launcher = app.start();
        SearchEngine local = useLocalEngine();
        // Clearing first leaves only the two words searched here.
        Launcher.searchHistory.removeAll();
        for (String words : new String[]{"alpha", "beta"}) {
            type(launcher, words);
            launcher.searchButton.performClick();
        }
        // With empty text the panel shows past searches as tags, newest first.
        type(launcher, "");
        TagLayout tags = launcher.searchKeysTagLayout;
        assertEquals(Arrays.asList("beta", "alpha"), launcher.searchKeys);

        // Child 1 is "alpha", given the newest-first order.
        tags.getChildAt(1).performClick();
        AppStart.idle();
        assertEquals(local.buildUrl("alpha"), loaded(Launcher.getCurrentTab()));

        // A long press removes only that word; the action button then clears the rest.
        tags.getChildAt(1).performLongClick();
        assertEquals(Arrays.asList("beta"), Launcher.searchHistory.getSearchKeys());
        tags.actionButton.performClick();
        assertTrue(Launcher.searchHistory.getSearchKeys().isEmpty());
    }

    @Test
    public void theBookmarkFormsFolderFieldOffersFolderPathsAndTakesThePickedOne() throws Exception {
        Launcher launcher = app.start();
        // The inserts run on their own thread and are joined before the form is built, so all
        // three folders exist when the field asks for paths.
        Thread insert = new Thread(() -> {
            BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
            // Each pair is {parent path, title}; "Work" under "News" gives the path "News/Work",
            // and the others are top-level.
            for (String[] folder : new String[][]{{"", "News"}, {"News", "Work"}, {"", "Music"}}) {
                Bookmark b = new Bookmark();
                b.isFolder = true;
                b.folderPath = folder[0];
                b.title = folder[1];
                dao.insertBookmark(b);
            }
        });
        insert.start();
        insert.join();
        View form = LayoutInflater.from(launcher).inflate(R.layout.edit_bookmark_pop_window, null);
        // Attached to the window so focus and visibility changes act on the form.
        launcher.addContentView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        launcher.bindBookmarkEditor(form, "Page", "http://a.example/", true);
        EditText folder = form.findViewById(R.id.folder_edit);
        RecyclerView list = form.findViewById(R.id.folder_suggestions);

        // Focus alone shows the list with all three folder paths.
        folder.requestFocus();
        waitFor(() -> list.getVisibility() == View.VISIBLE && launcher.popupListItems.size() == 3);
        // "wor" matches only the Work folder, so matching ignores case.
        folder.setText("wor");
        waitFor(() -> launcher.popupListItems.equals(Arrays.asList("News/Work")));
        // Runs the looper so the filtered row is laid out before child 0 is clicked.
        AppStart.idle();
        list.getChildAt(0).performClick();
        assertEquals("News/Work", folder.getText().toString());
        // Picking a path writes it into the field and hides the list.
        assertEquals(View.GONE, list.getVisibility());
    }
}
