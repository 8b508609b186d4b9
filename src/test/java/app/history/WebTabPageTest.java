/*
 * Runs the started app against pages opened with AppStart.open and resource requests made with
 * AppStart.request. LocalServer answers where a download must really go over the network. The
 * ad-marking test goes through the JavaScript bridge and the confirm popup, then compares the last
 * script the tab evaluated on each later page. The sniff tests open SniffMultiSelectPopup through
 * launcher.sniffResources. They check what it lists and what its download button shows. They also
 * check how the black list, edited from its gear, filters sites and keeps rows bound to the right
 * site after removals.
 */
package app.history;

import static com.alvaza.browser.AppStart.open;
import static com.alvaza.browser.AppStart.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.files.FileUtils;
import app.util2.Clock2;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sniff.SniffBlackListPopupView;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.dahai.browser.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** What the web tab does to the pages of the main screen: marked ads, sniffed downloads, the sniff black list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebTabPageTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void anElementMarkedAsAnAdIsHiddenAgainWhenItsSiteLoadsLater() {
        Launcher launcher = app.start();
        // The later opens are checked on this same tab object, so they must load into it.
        FaviconTarget tab = open("http://shop.example/item");
        // a tap in the page's ad-marking mode, then the confirm popup
        ((FaviconTarget.MarkAdBridge) shadowOf(tab).getJavascriptInterface("dahaibrowser")).confirmMark("div.promo");
        AppStart.idle();
        ConfirmPopupView confirm = AppStart.shownPopup(launcher, ConfirmPopupView.class);
        // The selector from the bridge call is shown for confirmation before anything is stored.
        assertEquals("Hide this element? div.promo", confirm.content);
        confirm.getConfirmTextView().performClick();
        AppStart.idle();
        // The expected text is built from the one marked selector, giving the script the tab
        // should run on shop.example.
        String hide = Clock2.buildHideElementsScript(Collections.singletonList("div.promo"));

        open("http://other.example/");
        // On a site with nothing marked, the last script is the video info one, so the hide rule
        // is kept per site.
        assertEquals(FaviconTarget.VIDEO_INFO_SCRIPT, shadowOf(tab).getLastEvaluatedJavascript());
        open("http://shop.example/item");
        // Back on shop.example, the hide script is the last one run, so the stored selector is
        // applied on load.
        assertEquals(hide, shadowOf(tab).getLastEvaluatedJavascript());
    }

    @Test
    public void aResourcePickedInTheSniffPopupIsDownloaded() {
        Launcher launcher = app.start();
        // the downloader checks the free space first
        ShadowStatFs.registerStats(new java.io.File(FileUtils.getExternalDownloadDir()), 1000, 1000, 1000);
        // The server answers the clip path with a small video/mp4 body, so the download has a real
        // response to fetch.
        server.serve("/v/clip.mp4", "video/mp4", "frames");
        // The page requests the clip's URL, giving the sniffer exactly one resource to list.
        request(open("http://films.example/watch"), server.url("/v/clip.mp4"));
        launcher.sniffResources();
        SniffMultiSelectPopup popup = AppStart.shownPopup(launcher, SniffMultiSelectPopup.class);
        // Nothing is ticked first, yet one download starts, so the single listed resource is
        // already selected.
        popup.downloadButton.performClick();
        AppStart.idle();
        assertEquals("1 download(s) started", ShadowToast.getTextOfLatestToast());
        // The toast only says a download began; the server logging the path shows the file was
        // actually fetched.
        AppStart.await(() -> server.requests.contains("/v/clip.mp4"));
    }

    @Test
    public void aResourceSniffedWhileThePopupIsOpenCountsOnItsDownloadButton() {
        Launcher launcher = app.start();
        FaviconTarget tab = open("http://clips.example/watch");
        launcher.sniffResources();
        SniffMultiSelectPopup popup = AppStart.shownPopup(launcher, SniffMultiSelectPopup.class);
        // Nothing has been sniffed yet, so the button starts disabled.
        assertFalse(popup.downloadButton.isEnabled());
        // the page asks for a video while the popup is open; the popup looks again every 1.5 s
        request(tab, server.url("/v/clip.mp4"));
        // Two simulated seconds cover one 1.5 s refresh, so the new request shows up without
        // reopening the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, popup.resources.size());
        // The label is sniff_download_selected formatted with the count 1.
        assertEquals(launcher.getString(R.string.sniff_download_selected, 1), popup.downloadButton.getText().toString());
        assertTrue(popup.downloadButton.isEnabled());
    }

    @Test
    public void aSiteAddedToTheSniffBlackListListsNothingInTheSniffPopup() {
        Launcher launcher = app.start();
        launcher.sniffResources();
        SniffMultiSelectPopup popup = AppStart.shownPopup(launcher, SniffMultiSelectPopup.class);
        // the popup's gear opens the black list
        popup.findViewById(R.id.btn_sniff_settings).performClick();
        // Idling lets the black list popup show before it is looked up.
        AppStart.idle();
        SniffBlackListPopupView blackList = AppStart.shownPopup(launcher, SniffBlackListPopupView.class);
        ((EditText) blackList.findViewById(R.id.whiteListInput)).setText("films.example");
        // The site is stored; both popups are then closed and the looper idled, so the next sniff
        // opens a new popup.
        blackList.findViewById(R.id.ad_white_add).performClick();
        blackList.dismiss();
        popup.dismiss();
        AppStart.idle();

        // films.example is on the list and its video is not offered; other.example is not, and its
        // video is.
        request(open("http://films.example/watch"), "http://cdn.example/v/one.mp4");
        launcher.sniffResources();
        assertEquals(0, AppStart.shownPopup(launcher, SniffMultiSelectPopup.class).resources.size());
        request(open("http://other.example/watch"), "http://cdn.example/v/two.mp4");
        launcher.sniffResources();
        assertEquals(1, AppStart.shownPopup(launcher, SniffMultiSelectPopup.class).resources.size());
    }

    /** The i-th row that the black list popup shows. */
    static SniffBlackListPopupView.BlackListAdapter.BlackListViewHolder row(SniffBlackListPopupView blackList, int i) {
        // getChildAt counts only rows laid out on screen, so i is a position among visible rows,
        // not an adapter position.
        return (SniffBlackListPopupView.BlackListAdapter.BlackListViewHolder)
                blackList.blockedListView.getChildViewHolder(blackList.blockedListView.getChildAt(i));
    }

    @Test
    public void sitesRemovedOneAfterAnotherFromTheSniffBlackListLeaveEachRowShowingItsSite() {
        Launcher launcher = app.start();
        launcher.sniffResources();
        AppStart.shownPopup(launcher, SniffMultiSelectPopup.class).findViewById(R.id.btn_sniff_settings).performClick();
        AppStart.idle();
        SniffBlackListPopupView blackList = AppStart.shownPopup(launcher, SniffBlackListPopupView.class);
        ((EditText) blackList.findViewById(R.id.whiteListInput)).setText("a.example,b.example,c.example");
        // The comma-separated input adds the three sites in one go.
        blackList.findViewById(R.id.ad_white_add).performClick();
        // Scrolling to the last item and idling lays out the end of the list, where the new sites
        // sit.
        blackList.blockedListView.scrollToPosition(blackList.items.size() - 1);
        AppStart.idle();
        // the second row's delete button was bound before the row above it went
        for (String site : new String[]{"c.example", "b.example"}) {
            // Each pass scans the visible rows for the site and clicks its delete button; the scan
            // keeps going after a match.
            for (int i = 0; i < blackList.blockedListView.getChildCount(); i++) {
                if (site.equals(row(blackList, i).siteView.getText().toString())) row(blackList, i).deleteButton.performClick();
            }
            // One simulated second lets the removal and any row animation settle before the next
            // site is searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // b.example, deleted second, must really be gone from the items.
        assertFalse(blackList.items.contains("b.example"));
        for (int i = 0; i < blackList.blockedListView.getChildCount(); i++) {
            // Each visible row's text must equal items at its current adapter position, which
            // catches a row left showing a removed or shifted site.
            assertEquals(blackList.items.get(row(blackList, i).getBindingAdapterPosition()), row(blackList, i).siteView.getText().toString());
        }
    }
}
