/*
 * Checks that SniffBlackList keeps its edits: one list is initialised, checked and edited, and a
 * second list's init must read back the saved entries in order. AdFilterPrefs.prefs is cleared
 * first so no prefs object from an earlier test is reused.
 */
package app.sniff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.adblock.AdFilterPrefs;

import com.alvaza.browser.CandyApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* The list is written with Clock2.jsonToString and read back by its own reload. */
@RunWith(RobolectricTestRunner.class)
public class SniffBlackListTest {

    @After
    public void releaseStartThreads() {
        // Counts down the application's start latch after each test, releasing the thread that
        // waits on it.
        CandyApplication.initLatch.countDown();
    }

    @Test
    public void savedListIsReadBackByTheNextStart() {
        AdFilterPrefs.prefs = null;
        SniffBlackList list = new SniffBlackList();
        list.init();
        assertTrue(list.isBlocked("https://m.youku.com/v"));
        // A comma-separated text with spaces adds each trimmed host, and the new hosts come before
        // the defaults in the reloaded order.
        list.addOne(" a.com , b.org");
        // Removing by a full URL drops the entry that matched its host, so the reloaded list
        // neither holds nor blocks it.
        list.removeOne("https://film.qq.com/x");

        SniffBlackList next = new SniffBlackList();
        next.init();
        assertEquals(Arrays.asList("a.com", "b.org", "youku.com", "iqiyi.com", "mgtv.com", "bilibili.com",
                "ximalaya.com"), new ArrayList<>(next));
        assertFalse(next.isBlocked("https://film.qq.com/x"));
    }
}
