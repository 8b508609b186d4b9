/*
 * Runs the bookmark DAO against a Robolectric SQLite database. The tests cover saving through
 * BookmarkSaveTask, renaming and deleting folders by path prefix, and opening a version-1 database
 * file. Each test clears DatabaseProvider.database first so getDatabase opens it afresh, and
 * counts down CandyApplication.initLatch afterwards. Folder paths are slash-joined names, with ""
 * as the root. The cases with "_" and upper-case letters check that a path is matched as written,
 * not as a pattern.
 */
package app.bookmark.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.launcher2.LauncherActionTask;

import com.alvaza.browser.CandyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CandyApplication.class)
public class BookmarkStoreTest {

    @Before
    public void freshDatabase() {
        // Without this, a database left open by an earlier test would be reused.
        DatabaseProvider.database = null;
    }

    @After
    public void releaseStartThreads() {
        CandyApplication.initLatch.countDown();
    }

    private static BookmarkDao dao() {
        return DatabaseProvider.getDatabase(new LauncherActionTask(2)).getAppInfoDao();
    }

    private static Bookmark row(String folderPath, String title, boolean isFolder) {
        Bookmark b = new Bookmark();
        b.folderPath = folderPath;
        b.title = title;
        b.website = "https://" + title + ".test/";
        b.isFolder = isFolder;
        return b;
    }

    @Test
    public void saveInsertsThenUpdatesTheSameRow() {
        BookmarkDao dao = dao();
        Bookmark b = row("", "docs", false);
        // b has no id yet, so this save inserts and writes the new id back into b.
        new BookmarkSaveTask(b, b).run();
        assertNotNull(b.id);
        List<Bookmark> files = dao.getFiles(20, 0, "");
        assertEquals(1, files.size());
        assertEquals("docs", files.get(0).title);
        // A fresh row's sortIndex is its createTimestamp.
        assertEquals(b.createTimestamp, files.get(0).sortIndex);

        b.title = "docs2";
        // Now that b.id is set, the same task updates that row instead of adding one.
        new BookmarkSaveTask(b, b).run();
        List<Bookmark> all = dao.getAllBookmarks();
        assertEquals(1, all.size());
        assertEquals("docs2", all.get(0).title);
        assertEquals(b.id, all.get(0).id);
    }

    @Test
    public void folderRenameAndDeleteReachOnlyThePathAndItsChildren() {
        BookmarkDao dao = dao();
        dao.insertBookmark(row("", "a", true));
        dao.insertBookmark(row("a", "b", true));
        dao.insertBookmark(row("a/b", "one", false));
        dao.insertBookmark(row("a/b/c", "two", false));
        dao.insertBookmark(row("a/bc", "three", false));
        // A second title in the same folder is ignored.
        assertEquals(-1L, (long) dao.insertBookmark(row("a/b", "one", false)));

        // The prefix "a/b" matches the path "a/b" and paths below "a/b/", but not "a/bc": one and
        // two move, three stays.
        dao.updateFolderPathPrefix("a/b", "a/x");
        assertEquals(1, dao.countFiles("a/x"));
        assertEquals(1, dao.countFiles("a/x/c"));
        assertEquals(1, dao.countFiles("a/bc"));

        // Drops folder b from a, together with every bookmark at a/x or below; a/bc and the root
        // folder a remain.
        dao.deleteFolder("a", "b", "a/x");
        assertEquals(0, dao.countFolders("a"));
        assertEquals(0, dao.countFiles("a/x") + dao.countFiles("a/x/c"));
        assertEquals(1, dao.countFiles("a/bc"));
        assertEquals(1, dao.getRootFolders().size());
    }

    @Test
    public void deletingAFolderKeepsTheBookmarksOfFoldersWhosePathOnlyLooksAlike() {
        BookmarkDao dao = dao();
        dao.insertBookmark(row("a_b/c", "one", false));
        // "_" is the one-character wildcard of SQL LIKE, so "axb/c" would be caught if the path
        // were matched as a pattern.
        dao.insertBookmark(row("axb/c", "two", false));
        // SQLite's LIKE ignores ASCII case, so "A_B/c" checks that the match is case-sensitive.
        dao.insertBookmark(row("A_B/c", "three", false));
        dao.deleteFolder("", "a_b", "a_b");
        assertEquals(0, dao.countFiles("a_b/c"));
        assertEquals(1, dao.countFiles("axb/c"));
        assertEquals(1, dao.countFiles("A_B/c"));
    }

    @Test
    public void renamingAFolderLeavesFoldersWhosePathOnlyLooksAlike() {
        BookmarkDao dao = dao();
        dao.insertBookmark(row("a_b/c", "one", false));
        dao.insertBookmark(row("axb/c", "two", false));
        dao.updateFolderPathPrefix("a_b", "x");
        assertEquals(1, dao.countFiles("x/c"));
        assertEquals(1, dao.countFiles("axb/c"));
    }

    @Test
    public void openingAVersion1DatabaseMigratesItsBookmarks() {
        Context context = RuntimeEnvironment.getApplication();
        // The file is written with the version-1 schema before dao() opens it, so opening it runs
        // the migration.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("candy_browser.db"), null);
        old.execSQL("CREATE TABLE `WebSite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `parentId` INTEGER NOT NULL, `url` TEXT, `name` TEXT, `icon` TEXT, `description` TEXT, `folderName` TEXT, `isFolder` INTEGER NOT NULL, `canDel` INTEGER NOT NULL, `createTime` TEXT, `updateTime` TEXT, `isTop` INTEGER NOT NULL, `isBlankHolder` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `Bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `website` TEXT, `createTime` TEXT, `createTimestamp` INTEGER NOT NULL, `isTop` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `History` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `website` TEXT, `createTime` TEXT, `createTimestamp` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `closeType` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `Download` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `taskId` INTEGER, `fileName` TEXT, `filePath` TEXT, `speed` TEXT, `fileSize` TEXT, `downloadUrl` TEXT, `srcUrl` TEXT, `srcTitle` TEXT, `createTime` TEXT, `isTop` INTEGER NOT NULL, `createTimestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `currentProgress` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `state` INTEGER NOT NULL, `fileexist` INTEGER NOT NULL)");
        // Two rows share the title docs; only one of them survives migration.
        old.execSQL("INSERT INTO Bookmark (title, website, createTimestamp, isTop) VALUES ('docs', 'https://1/', 5, 0), ('docs', 'https://2/', 7, 0), ('news', 'https://3/', 9, 0)");
        old.setVersion(1);
        old.close();

        List<Bookmark> all = dao().getAllBookmarks();
        assertEquals(2, all.size());
        assertEquals("news", all.get(0).title);
        assertEquals(9L, all.get(0).sortIndex);
        // news (sortIndex 9) comes before the kept docs row, which is the one inserted first, and
        // a migrated row lands in the root folder "".
        assertEquals("https://1/", all.get(1).website);
        assertEquals("", all.get(1).folderPath);
    }
}
