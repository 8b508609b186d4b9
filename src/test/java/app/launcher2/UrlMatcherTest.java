/*
 * Checks that UrlMatcher, used as a stream filter over filter subscriptions, treats a list as
 * already subscribed when its URL matches the given text ignoring case, and not when the text only
 * equals another list's name.
 */
package app.launcher2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.filter.FilterSubscription;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlMatcherTest {

    /** Adding a filter list (ADFilterSettingsActivity) refuses a URL already subscribed, whatever its case, not a name. */
    @Test
    public void aSubscribedUrlInAnyCaseIsARepeat() {
        List<FilterSubscription> lists = Arrays.asList(
                new FilterSubscription("easylist", "https://Lists.example/EasyList.txt", ""),
                new FilterSubscription("https://other.example/x.txt", "https://other.example/y.txt", ""));
        // The stored URL differs only in the case of its host and file name, yet the list is
        // counted once.
        assertEquals(1, lists.stream().filter(new UrlMatcher("https://lists.example/easylist.txt", 1)).count());
        // The second list's name is exactly this text, but its URL differs, so nothing matches.
        assertEquals(0, lists.stream().filter(new UrlMatcher("https://other.example/x.txt", 1)).count());
    }
}
