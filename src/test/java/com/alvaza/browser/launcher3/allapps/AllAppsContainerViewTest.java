/*
 * Robolectric tests of bookmark HTML export and import against an in-memory Room database placed
 * in DatabaseProvider.database. Export runs b_2 with case 20 on an AllAppsContainerView, and its
 * output lands in a cache file made through the nested Downloads provider registered under the
 * "media" authority. Import feeds text to parseBookmarks and collects each parsed row as a string.
 * The @After method closes and nulls the shared database, so each test must open it first through
 * openDatabase.
 */
package com.alvaza.browser.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.activity.b_2;
import androidx.room.Room;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;

import com.alvaza.browser.entity.dao.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application is used, so the app's own application class is not created for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllAppsContainerViewTest {

    /** The shared Downloads collection: each inserted item is one file. */
    public static final class Downloads extends ContentProvider {
        /**
         * Static so tests can read the file the last insert named; each insert replaces it.
         */
        public static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The file is named by the _display_name value and placed in the cache directory; the
            // returned URI always ends in /1, however many inserts were made.
            file = new File(getContext().getCacheDir(), values.getAsString("_display_name"));
            return Uri.withAppendedPath(uri, "1");
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file set by the last insert in the mode asked for, so the exporter's
            // writes go into that file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * update reports one row changed, and delete, query and getType return 0 or null.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
    }

    @After
    public void closeDatabase() {
        // Closed and cleared after each test so the next test starts with an empty store.
        DatabaseProvider.database.close();
        DatabaseProvider.database = null;
    }

    private static Bookmark row(boolean folder, String path, String title, String url) {
        Bookmark b = new Bookmark();
        b.isFolder = folder;
        b.folderPath = path;
        b.title = title;
        b.website = url;
        // Fixed creation time in milliseconds; the export writes ADD_DATE in seconds,
        // 1700000000000 / 1000 = 1700000000.
        b.createTimestamp = 1700000000000L;
        return b;
    }

    private static Activity openDatabase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // allowMainThreadQueries lets the DAO calls run on the test thread without Room's
        // main-thread check throwing.
        DatabaseProvider.database = Room.inMemoryDatabaseBuilder(activity, AppDatabase.class).allowMainThreadQueries().build();
        return activity;
    }

    /** Export (the panel's export button runs b_2 case 20): the folders nest, with their bookmarks. */
    @Test
    public void exportWritesTheFolderTree() throws Exception {
        Activity activity = openDatabase();
        Robolectric.buildContentProvider(Downloads.class).create("media");
        BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        // A child's folderPath is its parent's path and title joined with /, so Tech inside News
        // has path News and A&B inside Tech has News/Tech.
        dao.insertBookmark(row(true, "", "News", ""));
        dao.insertBookmark(row(true, "News", "Tech", ""));
        dao.insertBookmark(row(false, "News/Tech", "A&B", "https://a.example/"));
        dao.insertBookmark(row(false, "", "Root", "https://r.example/"));

        // run is called directly on the test thread, so the file is written before it is read
        // below.
        new b_2(20, new AllAppsContainerView(activity, null)).run();

        String html = new String(Files.readAllBytes(Downloads.file.toPath()), StandardCharsets.UTF_8);
        assertTrue(Downloads.file.getName().endsWith(".html"));
        // Each nesting level indents four more spaces, and the & in a title is escaped as &amp;.
        assertTrue(html, html.contains("<DL><p>\n"
                + "    <DT><H3 ADD_DATE=\"1700000000\" LAST_MODIFIED=\"0\">News</H3>\n"
                + "    <DL><p>\n"
                + "        <DT><H3 ADD_DATE=\"1700000000\" LAST_MODIFIED=\"0\">Tech</H3>\n"
                + "        <DL><p>\n"
                + "            <DT><A HREF=\"https://a.example/\" ADD_DATE=\"1700000000\">A&amp;B</A>\n"
                + "        </DL><p>\n"
                + "    </DL><p>\n"
                + "    <DT><A HREF=\"https://r.example/\" ADD_DATE=\"1700000000\">Root</A>\n"
                + "</DL><p>\n"));
    }

    /** Import reads such a file back: a folder already stored is not added again, links keep their folder. */
    @Test
    public void importReadsNestedFoldersAndSkipsStoredOnes() throws Exception {
        openDatabase();
        ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao()).insertBookmark(row(true, "", "News", ""));
        // The text has nested folders, entities in an attribute and in a title, a link with no
        // ADD_DATE and a bare URL line after the list.
        String file = "<H1>Bookmarks</H1>\n<DL><p>\n<DT><H3>News</H3>\n<DL><p>\n<DT><H3>Tech</H3>\n<DL><p>\n"
                + "<DT><A HREF=\"https://a.example/?x=1&amp;y=2\" ADD_DATE=\"1700000000\">A &lt;1&gt;</A>\n</DL><p>\n</DL><p>\n"
                + "<DT><A HREF=\"https://r.example/\">Root</A>\n</DL><p>\nhttps://plain.example/\n";
        List<String> rows = new ArrayList<>();
        AllAppsContainerView.parseBookmarks(null, new BufferedReader(new StringReader(file)),
                b -> rows.add((b.isFolder ? "folder " : "") + b.folderPath + "|" + b.title + "|" + b.website + "|" + b.createTimestamp));
        // ADD_DATE seconds become milliseconds (1700000000 → 1700000000000), a missing ADD_DATE
        // gives 0, entities are decoded, and the bare URL becomes a root link titled with itself.
        assertEquals(List.of("folder News|Tech||0", "News/Tech|A <1>|https://a.example/?x=1&y=2|1700000000000",
                "|Root|https://r.example/|0", "|https://plain.example/|https://plain.example/|0"), rows);
    }
}
