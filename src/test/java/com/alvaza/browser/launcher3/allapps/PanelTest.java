/*
 * Robolectric tests that drive the launcher's panel, the ALL_APPS state opened from the main menu,
 * from end to end: bookmarks, history, downloads and the installed-apps grid. Each test starts the
 * app through the AppStart rule, with a fresh database installed before it, and the download test
 * also uses a LocalServer rule. The helpers tap menu rows, lay out a page's RecyclerView at 1080 ×
 * 1920 so its rows exist as views, long-press rows, confirm popups, and poll the looper until
 * background work shows. The nested HeaderNames shadow replaces the downloader's file-length
 * lookup with a search for Content-Length that ignores case.
 */
package com.alvaza.browser.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Activity;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.launcher2.LauncherActionTask;
import app.bookmark.data.Download;
import app.files.FileUtils;
import app.launcher.callback.BookmarkFormClickListenerTest;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.dahai.browser.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Robolectric applies shadows only to instrumented classes, so the downloader's package is listed
 * for HeaderNames to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "com.arialyy.aria.http.download", shadows = PanelTest.HeaderNames.class)
public class PanelTest {
    /**
     * Android's HttpURLConnection gives the response headers in a map whose names match in any
     * case; the JDK's, which runs here, keeps them as sent ("Content-length" from the JDK's
     * server), and the downloader looks "Content-Length" up as written. This gives it the
     * device's lookup.
     */
    @Implements(className = "com.arialyy.aria.http.download.HttpDFileInfoTask$FileLenAdapter")
    public static class HeaderNames {
        @Implementation
        public long handleFileLen(Map<String, List<String>> headers) {
            // Scans every header instead of a map lookup so any letter case matches; the first
            // value of the first match is parsed, and a non-numeric value throws.
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                    return Long.parseLong(header.getValue().get(0));
                }
            }
            // -1 when the response has no Content-Length header.
            return -1;
        }
    }

    @Rule
    public final AppStart app = new AppStart();
    /**
     * Serves files at a local URL for the download test.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /** This test's own store, in this run's data folder, as a new process opens it. */
    @Before
    public void openDatabase() {
        freshDatabase();
    }

    public static void freshDatabase() {
        // The field is cleared first so no instance from an earlier test stays in place.
        DatabaseProvider.database = null;
        DatabaseProvider.getDatabase(new LauncherActionTask(2));
    }

    public static void settle() {
        // Runs each main-looper task due within the next second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps a row of the main menu (the menu button's popup). */
    static void menuRow(Launcher launcher, int row) {
        // The menu button shows the popup held in launcher.settingPopup, and the row is found
        // there by id only after settle has shown it.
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
        // Each pair is a menu row id and the panel page it selects: bookmarks 0, history 1,
        // downloads 3.
        int[][] rows = {{R.id.bookmark_, 0}, {R.id.history_, 1}, {R.id.download_, 3}};
        for (int[] row : rows) {
            menuRow(launcher, row[0]);
            assertTrue(launcher.isInState(LauncherState.ALL_APPS));
            assertEquals(row[1], launcher.appsView.pageController.getCurrentItem());
            assertEquals(View.VISIBLE, launcher.appsView.getVisibility());
            // A translationY of 0 puts the panel at its resting place over the web area.
            assertEquals(0f, launcher.appsView.getTranslationY(), 0f);
            assertEquals(View.GONE, launcher.webContent.getVisibility());
        }
        // One back, after three rows were opened in turn, closes the panel and shows the page with
        // its URL unchanged.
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
        // Loading a URL while the panel is open, as opening a bookmark does, hides the panel and
        // shows the web area.
        launcher.loadUrl("http://example.org/");
        settle();
        assertEquals(View.VISIBLE, launcher.webContent.getVisibility());
        assertEquals(View.GONE, launcher.appsView.getVisibility());
    }

    /** Runs the main looper until the background work shows (up to 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 250 rounds sleeps 20 ms so background threads progress, then settles; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The titles of the rows the page's list shows. */
    static String rows(Launcher launcher, int page) {
        RecyclerView list = (RecyclerView) launcher.appsView.pages[page];
        // A RecyclerView makes no row views until it is measured and laid out, so it is laid out
        // at a fixed 1080 × 1920 first; only rows that fit that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles are joined with ", ", so an empty list gives "".
            titles.append(titles.length() == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText());
        }
        return titles.toString();
    }

    /** Long-presses the row of the page's list and picks the menu's item, if one shows. */
    static void longPress(Launcher launcher, int page, int position, Integer item) {
        RecyclerView list = (RecyclerView) launcher.appsView.pages[page];
        // findViewHolderForAdapterPosition returns null for a row not laid out, so the list must
        // have been laid out before, for example by rows.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        settle();
        if (item != null) {
            AttachListPopupView menu = AppStart.shownPopup(launcher, AttachListPopupView.class);
            RecyclerView items = menu.findViewById(R.id.recyclerView);
            // The popup's items are string resource ids; the wanted one is scrolled into view so
            // its holder exists before the click.
            int index = Arrays.asList(menu.items).indexOf(item);
            items.scrollToPosition(index);
            settle();
            items.findViewHolderForAdapterPosition(index).itemView.performClick();
            settle();
        }
    }

    static void confirm(Launcher launcher) {
        // Clicks the confirm button of the ConfirmPopupView now shown.
        AppStart.shownPopup(launcher, ConfirmPopupView.class).getConfirmTextView().performClick();
        settle();
    }

    /** A folder made in the panel and two bookmarks added from the page menu's form, one in it, show in the panel; one is deleted. */
    @Test
    public void bookmarksAddedFromThePageShowInThePanelAndOneIsDeleted() throws Exception {
        Launcher launcher = app.start();
        menuRow(launcher, R.id.bookmark_);
        launcher.appsView.findViewById(R.id.folder_menu).performClick();
        settle();
        AttachListPopupView folderMenu = AppStart.shownPopup(launcher, AttachListPopupView.class);
        ((RecyclerView) folderMenu.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        AppStart.shownPopup(launcher, ConfirmPopupView.class).getInputEditText().setText("News");
        confirm(launcher);
        // Back closes the panel so the page menu can be used.
        launcher.onBackPressed();
        // Each row is URL, title and folder; an empty folder puts the bookmark at the root.
        String[][] added = {{"http://a.example/", "Page A", "News"}, {"http://b.example/", "Page B", ""}};
        for (String[] bookmark : added) {
            launcher.loadUrl(bookmark[0]);
            View form = BookmarkFormClickListenerTest.pageMenu(launcher, R.string.add_to_favorite_tip);
            ((EditText) form.findViewById(R.id.title_edit)).setText(bookmark[1]);
            ((EditText) form.findViewById(R.id.folder_edit)).setText(bookmark[2]);
            form.findViewById(R.id.add_bookmark_button).performClick();
        }
        BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        // Saves run in the background, so the test polls until the counts for News and the root
        // show both bookmarks.
        waitFor(() -> dao.countFiles("News") == 1 && dao.countFiles("") == 1);

        menuRow(launcher, R.id.bookmark_);
        waitFor(() -> launcher.appsView.shownBookmarks.size() == 2);
        // The root lists the folder, marked with ▸, before the root bookmark.
        assertEquals("▸ News, Page B", rows(launcher, 0));
        ((RecyclerView) launcher.appsView.pages[0]).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the folder row opens it, and the list then shows only its own bookmark.
        waitFor(() -> "Page A".equals(rows(launcher, 0)));

        // The row leaves the list at once, while the store is polled because the delete finishes
        // in the background.
        longPress(launcher, 0, 0, R.string.delete);
        confirm(launcher);
        assertEquals("", rows(launcher, 0));
        waitFor(() -> dao.countFiles("News") == 0);
        // The root bookmark is untouched.
        assertEquals(1, dao.countFiles(""));
    }

    /** Two pages visited show in the history page; deleting one row removes it and closes its tab. */
    @Test
    public void historyRowIsDeletedAndItsTabClosed() throws Exception {
        Launcher launcher = app.start();
        AppStart.open("http://a.example/");
        launcher.openUrl("http://b.example/");
        AppStart.open("http://b.example/");
        assertEquals(2, Launcher.tabs.size());
        menuRow(launcher, R.id.history_);
        waitFor(() -> launcher.appsView.historyItems.size() == 2);
        // The newer visit is listed first.
        assertEquals("http://b.example/, http://a.example/", rows(launcher, 1));

        // No menu item is given: for a history row the long-press brings up the confirm popup
        // directly.
        longPress(launcher, 1, 1, null);
        confirm(launcher);
        assertEquals("http://b.example/", rows(launcher, 1));
        // Deleting the a row closed its tab, leaving the b tab current, and the panel stays open.
        assertEquals(1, Launcher.tabs.size());
        assertEquals("http://b.example/", Launcher.getCurrentTab().getUrl());
        assertEquals(View.VISIBLE, launcher.appsView.getVisibility());
        // refreshHistory reloads in the background; after 200 ms and a settle the count shows the
        // delete reached the store and not only the list.
        launcher.appsView.refreshHistory();
        Thread.sleep(200);
        settle();
        assertEquals(1, launcher.appsView.historyItems.size());
    }

    /** The bookmarks exported by the panel, the store cleared, then the file picked for import: all come back. */
    @Test
    public void exportedBookmarksImportIntoAnEmptyStore() throws Exception {
        Launcher launcher = app.start();
        // Registers the provider under the MediaStore authority so the export writes into
        // Downloads.file.
        Robolectric.buildContentProvider(AllAppsContainerViewTest.Downloads.class).create("media");
        BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        String[][] rows = {{"", "News", ""}, {"News", "Page A", "http://a.example/"}, {"", "Page B", "http://b.example/"}};
        for (String[] row : rows) {
            Bookmark bookmark = new Bookmark();
            // A row with no URL is stored as a folder.
            bookmark.isFolder = row[2].isEmpty();
            bookmark.folderPath = row[0];
            bookmark.title = row[1];
            bookmark.website = row[2];
            bookmark.refreshCreateTime();
            dao.insertBookmark(bookmark);
        }
        menuRow(launcher, R.id.bookmark_);
        launcher.appsView.findViewById(R.id.export_button).performClick();
        // The export has already written its file when the click returns.
        assertTrue(AllAppsContainerViewTest.Downloads.file.length() > 0);

        launcher.appsView.findViewById(R.id.clear_button).performClick();
        settle();
        // Clear asks for confirmation; the store is empty only after confirm.
        confirm(launcher);
        assertEquals(0, dao.getAllBookmarks().size());

        launcher.appsView.findViewById(R.id.import_button).performClick();
        // Import starts a chooser for a result, and the intent it wraps under EXTRA_INTENT is a
        // GET_CONTENT request.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result hands back the exported file as a file URI, as a picker returns the chosen
        // document.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(AllAppsContainerViewTest.Downloads.file)));
        // All three rows come back: the folder and two bookmarks, with News and Page B shown at
        // the root.
        waitFor(() -> dao.getAllBookmarks().size() == 3 && launcher.appsView.shownBookmarks.size() == 2);
        assertEquals("Imported 3 bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals("▸ News, Page B", rows(launcher, 0));
        assertEquals(1, dao.countFiles("News"));
    }

    /** The downloads page's form fetches a file from the server; once done, its row opens the file. */
    @Test
    public void fileDownloadedFromTheDownloadsPageOpens() throws Exception {
        Launcher launcher = app.start();
        // the downloader checks the free space first
        ShadowStatFs.registerStats(new java.io.File(FileUtils.getExternalDownloadDir()), 1000, 1000, 1000);
        // The server answers this path with a plain-text body.
        server.serve("/files/notes.txt", "text/plain", "Some notes");
        menuRow(launcher, R.id.download_);
        launcher.appsView.findViewById(R.id.add_download_button).performClick();
        View form = launcher.appsView.addDownloadDialog.contentView;
        ((EditText) form.findViewById(R.id.file_name_edit)).setText("notes.txt");
        ((EditText) form.findViewById(R.id.dl_url_edit)).setText(server.url("/files/notes.txt"));
        form.findViewById(R.id.add_dl_button).performClick();
        // The dialog closes as soon as the download is added.
        assertFalse(launcher.appsView.addDownloadDialog.window.isShowing());

        waitFor(() -> {
            // The list is reread each round because the download completes in the background; the
            // loop waits for one item whose state is 1.
            launcher.appsView.reloadPage(3);
            return launcher.appsView.downloadItems.size() == 1 && launcher.appsView.downloadItems.get(0).state == 1;
        });
        Download download = launcher.appsView.downloadItems.get(0);
        assertEquals("Some notes", new String(java.nio.file.Files.readAllBytes(new java.io.File(download.filePath).toPath())));
        // Laying the list out gives position 0 a holder to click.
        rows(launcher, 3);
        ((RecyclerView) launcher.appsView.pages[3]).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/*", open.getType());
        assertTrue(open.getData().toString(), open.getData().toString().endsWith("notes.txt"));
        // a PDF beside it opens as a document
        java.io.File pdf = new java.io.File(new java.io.File(download.filePath).getParentFile(), "paper.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // OpenFileTask, run directly on a .pdf path, starts a viewer typed application/pdf.
        new app.launcher.callback.OpenFileTask(pdf.getPath(), 1).run();
        assertEquals("application/pdf", shadowOf(launcher).getNextStartedActivity().getType());

        // the download count opens the drawer with the same list
        Launcher.downloadCount.performClick();
        // the drawer slides as frames are drawn
        for (int i = 0; i < 60 && !launcher.drawerLayout.isDrawerOpen(Gravity.START); i++) {
            // computeScroll steps the drawer's slide and 16 ms of looper time runs per round, for
            // at most 60 rounds.
            launcher.drawerLayout.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        settle();
        assertTrue(launcher.drawerLayout.isDrawerOpen(Gravity.START));
        RecyclerView drawer = launcher.findViewById(R.id.download_drawer);
        // The drawer shows the same downloaded file as the panel's list.
        assertEquals("notes.txt", ((TextView) drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title)).getText().toString());
    }

    /** The panel's Apps tab shows the installed apps as icons; a tap starts one. */
    @Test
    public void appsPageShowsTheInstalledAppsAndStartsOne() throws Exception {
        Launcher launcher = app.start();
        // A launcher-category ResolveInfo registered with the shadow package manager makes Clock
        // appear among the installed apps.
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.Main";
        clock.activityInfo.applicationInfo = new ApplicationInfo();
        clock.activityInfo.applicationInfo.packageName = "com.example.clock";
        clock.nonLocalizedLabel = "Clock";
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
        menuRow(launcher, R.id.bookmark_);
        launcher.appsView.findViewById(R.id.tab_apps).performClick();
        // Apps load in the background; appCount above 0 shows the grid has data.
        waitFor(() -> launcher.appsView.appsModel.appCount > 0);
        RecyclerView grid = (RecyclerView) launcher.appsView.pages[2];
        // Laid out like rows does so that grid cells exist as views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        TextView icon = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // If no cell is titled Clock, icon stays null and the click below throws.
            if ("Clock".contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                icon = (TextView) grid.getChildAt(i);
            }
        }
        icon.performClick();
        // A tap starts the app's launcher activity by its component.
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
