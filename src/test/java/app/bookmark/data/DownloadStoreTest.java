/*
 * Checks the download store end to end under Robolectric with the real application. The test
 * resets the cached database, saves a download and waits for it to get an id. It then reads the
 * row back through the DAO and deletes it with DownloadDeleteTask. The latch countdown after each
 * test lets start work waiting on initLatch go on.
 */
package app.bookmark.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.launcher2.LauncherActionTask;

import com.alvaza.browser.CandyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CandyApplication.class)
public class DownloadStoreTest {

    @After
    public void releaseStartThreads() {
        // Counting the latch down after every test releases start threads that wait on it, so they
        // do not stay blocked once the test ends.
        CandyApplication.initLatch.countDown();
    }

    @Test
    public void savedDownloadIsListedThenDeleted() throws InterruptedException {
        // Nulling the static database makes getDatabase build a new one, so rows left by an
        // earlier test cannot change the count below.
        DatabaseProvider.database = null;
        DownloadDao dao = DatabaseProvider.getDatabase(new LauncherActionTask(2)).getWebSiteDao();
        Download d = Download.create("a.zip", "/sdcard/Download/a.zip", "https://a.test/a.zip", "A", "https://a.test/");
        d.save();
        // The id is polled for, not read at once: up to 100 checks 50 ms apart (about 5 s), ending
        // as soon as it is non-null.
        for (int i = 0; i < 100 && d.id == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(d.id);
        List<Download> items = dao.downloadsItems();
        assertEquals(1, items.size());
        assertEquals("https://a.test/a.zip", items.get(0).downloadUrl);
        // The listed row must carry the id the save produced, so it is the same download and not
        // another row.
        assertEquals(d.id, items.get(0).id);

        // run() executes on the calling thread, so the delete has finished before the list is read
        // again.
        new DownloadDeleteTask(items.get(0)).run();
        assertEquals(0, dao.downloadsItems().size());
    }
}
