package app.history;

import static com.alvaza.browser.AppStart.open;
import static com.alvaza.browser.AppStart.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import app.util2.Clock2;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sniff.SniffBlackListPopupView;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.dahai.browser.R;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the web tab does to the pages of the main screen: marked ads, the sniff black list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebTabPageTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void anElementMarkedAsAnAdIsHiddenAgainWhenItsSiteLoadsLater() {
        Launcher launcher = app.start();
        FaviconTarget tab = open("http://shop.example/item");
        // a tap in the page's ad-marking mode, then the confirm popup
        ((FaviconTarget.MarkAdBridge) shadowOf(tab).getJavascriptInterface("dahaibrowser")).confirmMark("div.promo");
        AppStart.idle();
        AppStart.shownPopup(launcher, ConfirmPopupView.class).getConfirmTextView().performClick();
        AppStart.idle();
        String hide = Clock2.buildHideElementsScript(Collections.singletonList("div.promo"));

        open("http://other.example/");
        assertEquals(FaviconTarget.VIDEO_INFO_SCRIPT, shadowOf(tab).getLastEvaluatedJavascript());
        open("http://shop.example/item");
        assertEquals(hide, shadowOf(tab).getLastEvaluatedJavascript());
    }

    @Test
    public void aSiteAddedToTheSniffBlackListListsNothingInTheSniffPopup() {
        Launcher launcher = app.start();
        launcher.sniffResources();
        SniffMultiSelectPopup popup = AppStart.shownPopup(launcher, SniffMultiSelectPopup.class);
        // the popup's gear opens the black list
        popup.findViewById(R.id.btn_sniff_settings).performClick();
        AppStart.idle();
        SniffBlackListPopupView blackList = AppStart.shownPopup(launcher, SniffBlackListPopupView.class);
        ((EditText) blackList.findViewById(R.id.whiteListInput)).setText("films.example");
        blackList.findViewById(R.id.ad_white_add).performClick();
        blackList.dismiss();
        popup.dismiss();
        AppStart.idle();

        request(open("http://films.example/watch"), "http://cdn.example/v/one.mp4");
        launcher.sniffResources();
        assertEquals(0, AppStart.shownPopup(launcher, SniffMultiSelectPopup.class).resources.size());
        request(open("http://other.example/watch"), "http://cdn.example/v/two.mp4");
        launcher.sniffResources();
        assertEquals(1, AppStart.shownPopup(launcher, SniffMultiSelectPopup.class).resources.size());
    }
}
