package app.sniff;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvaza.browser.sniff.SniffMultiSelectPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SniffCollectorTest {

    @Test
    public void mediaAPageLoadsIsCollectedOnceAndListedByType() {
        // As the tab sets it up: its title names the media, the page's video poster is known,
        // and every sniffed resource goes on to the launcher's list.
        SniffCollector collector = new SniffCollector();
        ArrayList<SniffResource> list = new ArrayList<>();
        collector.sink = list::add;
        collector.pageUrlProvider = () -> "My Clip";
        collector.putType("https://cdn.a.com/v/clip.mp4", "https://cdn.a.com/poster.jpg");

        // The tab's requests, then the page script's report of the same video.
        for (String url : new String[]{"https://a.com/app.js", "https://cdn.a.com/v/clip.mp4?t=1",
                "https://a.com/logo.png", "https://cdn.a.com/v/clip.mp4?t=1",
                "https://aweme.douyin.com/aweme/v1/playwm/?video_id=7"}) {
            collector.collectUrl(url);
        }
        collector.onUrlFound("https://cdn.a.com/v/clip.mp4?t=1");

        // The watermarked douyin address is also listed without its watermark.
        assertEquals(Arrays.asList("https://cdn.a.com/v/clip.mp4?t=1", "https://a.com/logo.png",
                "https://aweme.douyin.com/aweme/v1/playwm/?video_id=7",
                "https://aweme.douyin.com/aweme/v1/play/?video_id=7"), urls(list));
        SniffResource clip = list.get(0);
        assertEquals("video", clip.mediaType);
        assertEquals("https://cdn.a.com/poster.jpg", clip.fileName);
        assertEquals("My_Clip.mp4", clip.getFileName());
        assertEquals("image", list.get(1).mediaType);

        // The sniff popup lists them under their type's tab, and the page's blocked requests apart.
        SniffMultiSelectPopup popup = new SniffMultiSelectPopup(RuntimeEnvironment.getApplication(), list,
                null, new ArrayList<>(Arrays.asList("https://ads.b.com/x.js")), null, null, null);
        popup.currentTab = "image";
        popup.refreshVisibleItems();
        assertEquals(Arrays.asList("https://a.com/logo.png"), urls(popup.visibleItems));
        popup.currentTab = "blocked";
        popup.refreshVisibleItems();
        assertEquals(Arrays.asList("https://ads.b.com/x.js"), urls(popup.visibleItems));
    }

    private static ArrayList<String> urls(ArrayList<SniffResource> resources) {
        ArrayList<String> urls = new ArrayList<>();
        for (SniffResource resource : resources) {
            urls.add(resource.url);
        }
        return urls;
    }
}
