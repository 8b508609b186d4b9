/*
 * Checks FilterSubscription.needUpdate against the time stamped by updateTime.
 */
package app.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterSubscriptionTest {

    /** Switching a list on downloads it again only when its copy is a week old (FilterUpdater.toggleFilter). */
    @Test
    public void aDownloadedListNeedsAnUpdateOnlyAfterAWeek() {
        FilterSubscription list = new FilterSubscription("test", "https://lists.example/ads.txt", "");
        // A list never downloaded needs an update at once.
        assertTrue(list.needUpdate());
        // A filter count is set before stamping the time, as a downloaded list would have.
        list.filtersCount = 3;
        list.updateTime();
        assertFalse(list.needUpdate());
        // Eight days back is 8 × 24 × 3600 × 1000 = 691,200,000 ms, past the seven-day limit.
        list.updateTime -= 8L * 24 * 3600 * 1000;
        assertTrue(list.needUpdate());
    }
}
