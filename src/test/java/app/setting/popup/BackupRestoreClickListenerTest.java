/*
 * Drives the backup and restore buttons of the main menu's settings popup through a running
 * launcher, and the static zip helpers directly. One test inserts a bookmark, backs up into a zip,
 * deletes the rows and restores from the zip picked through an open-document result, counting rows
 * on disk at each step. Another serves a temporary folder as a document tree through the Folder
 * provider and restores a file from it. Each test starts from a fresh database and a cleared toast
 * memory, since waitForToast only compares the latest toast's text.
 */
package app.setting.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.ToastUtils;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerViewTest;
import com.alvaza.browser.launcher3.allapps.PanelTest;
import com.alvaza.browser.web.dialog.SettingBottomPopup;
import com.dahai.browser.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupRestoreClickListenerTest {
    /**
     * The rule starts the launcher as a device does and resets the static stores after each test.
     */
    @Rule
    public final AppStart app = new AppStart();
    /**
     * Holds the folder restored from and the backup paths redirected into it; it is deleted after
     * each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openDatabase() {
        PanelTest.freshDatabase();
        // a toast of the same text is not shown twice within 2 s, so one of an earlier test would hide this one's
        ToastUtils.lastToastText = "";
    }

    /**
     * Polls up to 250 times with 20 ms pauses, about 5 s, calling PanelTest.settle between checks
     * so work posted to the main thread can run; the final assert reports the last text seen if
     * the expected one never came.
     */
    static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            PanelTest.settle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts bookmark rows through a separate read-only connection on the database file, closing
     * both it and the cursor when done.
     */
    static int bookmarks(File database) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM bookmark", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** The main menu's backup button writes the data to a zip; after the bookmarks are cleared, restoring from that zip brings them back. */
    @Test
    public void backUpClearAndRestoreFromTheZip() throws Exception {
        Launcher launcher = app.start();
        // The backup zip is written where this provider records it, and Downloads.file gives it
        // back to the test below.
        Robolectric.buildContentProvider(AllAppsContainerViewTest.Downloads.class).create("media");
        BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        Bookmark bookmark = new Bookmark();
        bookmark.title = "Page A";
        bookmark.website = "http://a.example/";
        bookmark.refreshCreateTime();
        dao.insertBookmark(bookmark);

        // The menu button opens the settings popup; settling lets it lay out before its buttons
        // are clicked.
        Launcher.menuButton.performClick();
        PanelTest.settle();
        launcher.settingPopup.findViewById(R.id.backup_data_btn).performClick();
        waitForToast(launcher.getString(R.string.backup_data_tip));
        File zip = AllAppsContainerViewTest.Downloads.file;
        // The zip's name is a fixed prefix, 14 digits and .zip.
        assertTrue(zip.getName().matches("xhai\\d{14}\\.zip"));

        // The rows are deleted through the app's own connection so the restore has something to
        // bring back, and the separate count proves the file is empty of them.
        DatabaseProvider.database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM bookmark");
        File database = launcher.getDatabasePath("candy_browser.db");
        assertEquals(0, bookmarks(database));

        launcher.settingPopup.findViewById(R.id.recover_from_zip_btn).performClick();
        // The restore button starts a document picker for a result; the test reads that request
        // and answers it as the picker would.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/zip", pick.getType());
        // The picked document is the backup zip itself, given as a file URI.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        waitForToast(launcher.getString(R.string.recover_data_tip));
        // One row again: the restored database holds the bookmark inserted before the backup.
        assertEquals(1, bookmarks(database));
    }

    /** A folder of files as a documents' tree (the documents' ids are the files' paths). */
    public static final class Folder extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A URI ending in children lists the files of the directory its id names; any other URI
         * describes the document itself.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File document = new File(DocumentsContract.getDocumentId(uri));
            File[] files = "children".equals(uri.getLastPathSegment()) ? document.listFiles() : new File[]{document};
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                // Each row gives the path as id, the file name, and a directory type or text/xml,
                // so folders can be told from files.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/xml");
            }
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The document id is a path, so the file opens directly, read-only.
            return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A backup folder picked for restore: each listed file in it is copied back to its path. */
    @Test
    public void restoreFromAFolderCopiesTheListedFilesBack() throws Exception {
        Launcher launcher = app.start();
        // The authority test.documents is the one the tree URI below names.
        Robolectric.buildContentProvider(Folder.class).create("test.documents");
        // The file is placed at a relative path inside the folder that will be picked.
        write(new File(folder.getRoot(), "shared_prefs/live2d.prefs.xml"), "<map />");

        Launcher.menuButton.performClick();
        PanelTest.settle();
        launcher.settingPopup.findViewById(R.id.recover_from_folder_btn).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.documents", folder.getRoot().getPath())));
        // The restore's target is the list entry checked below, not the temporary folder.
        File restored = new File(SettingBottomPopup.backupSourcePaths[16]);
        // Polls up to about 5 s until the target holds exactly the 7 bytes of the written text,
        // since the copy is not done when the result returns.
        for (int i = 0; i < 250 && !(restored.length() == 7 && "<map />".equals(new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8))); i++) {
            Thread.sleep(20);
        }
        assertEquals("<map />", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
    }

    /** The zip holds each file of the list that exists, under its name; a restore puts each back at its path, and a zip of none of them restores nothing. */
    @Test
    public void backupZipHoldsTheListedFilesThatExistAndRestoresThem() throws Exception {
        // Each entry name becomes a path in the temporary folder, so writing and restoring touch
        // only files of this test.
        String[] paths = new String[SettingBottomPopup.backupEntryNames.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = new File(folder.getRoot(), SettingBottomPopup.backupEntryNames[i]).getPath();
        }
        // Both writeBackupZip and restoreBackupZip read their sources from this static list.
        SettingBottomPopup.backupSourcePaths = paths;
        // Only entries 0 and 7 exist, so the zip should hold just these two, in list order, under
        // their entry names.
        write(new File(paths[0]), "prefs");
        write(new File(paths[7]), "bookmarks");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SettingBottomPopup.writeBackupZip(out);
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            // Entries are read in order until getNextEntry gives null.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertEquals(List.of("shared_prefs/browser.user.prefs.xml", "databases/candy_browser.db"), names);

        // The file is changed after the backup so that the restore's overwrite shows.
        write(new File(paths[7]), "changed");
        // The zip holds listed entries, so the restore returns true and entry 7 gets its backed-up
        // bytes again.
        assertTrue(SettingBottomPopup.restoreBackupZip(new ByteArrayInputStream(out.toByteArray())));
        assertArrayEquals("bookmarks".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(paths[7]).toPath()));

        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(other)) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
        }
        // A zip whose one entry matches no listed name restores nothing, and the call returns
        // false.
        assertFalse(SettingBottomPopup.restoreBackupZip(new ByteArrayInputStream(other.toByteArray())));
    }

    /**
     * Creates the parent directories first, as paths such as shared_prefs do not exist yet in the
     * temporary folder.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
