/*
 * Checks that saving history for a website already stored updates that row instead of adding a
 * second one. Each test starts from a new database and an emptied History.idCache, so ids from
 * earlier tests cannot make a first visit look like a repeat. The visit helper saves
 * synchronously, and the test reads titles back through searchByTitle.
 */
package app.bookmark.data;

import static org.junit.Assert.assertEquals;

import app.launcher2.LauncherActionTask;

import com.alvaza.browser.CandyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CandyApplication.class)
public class HistoryStoreTest {

    @Before
    public void freshDatabase() {
        DatabaseProvider.database = null;
        // The id cache is emptied along with the database reset, so neither holds anything from a
        // previous test.
        History.idCache.evictAll();
    }

    @After
    public void releaseStartThreads() {
        CandyApplication.initLatch.countDown();
    }

    private static History visit(String title, String website) {
        History h = new History();
        h.title = title;
        h.website = website;
        h.closeType = 1;
        // run() is called on this thread, so the save has finished before visit returns its
        // History.
        new HistorySaveTask(h, h).run();
        return h;
    }

    @Test
    public void savingAWebsiteAgainUpdatesItsRow() {
        HistoryDaoImpl dao = (HistoryDaoImpl) DatabaseProvider.getDatabase(new LauncherActionTask(2)).getHistoryDao();
        History first = visit("Start", "https://a.test/");
        History again = visit("Start page", "https://a.test/");
        assertEquals(first.id, again.id);
        // "Start" matches both titles, yet only one row comes back, carrying the newer title.
        List<History> found = dao.searchByTitle("Start");
        assertEquals(1, found.size());
        assertEquals("Start page", found.get(0).title);
    }
}
