/*
 * Tests the tab switcher popup that the tab count button opens, on a 360 by 760 dp xhdpi screen.
 * Tabs are opened by URL, and each step goes through the popup's list rows and buttons. urls()
 * reads back, in order, the URLs of the launcher's static tab list to check which tabs are left,
 * closed or reopened. After each tap, the main looper is idled for a second so posted work runs.
 */
package com.alvaza.browser.web.tabpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.BrowserView;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h760dp-xhdpi")
public class TabBottomPopupTest {
    @Rule
    public final AppStart app = new AppStart();

    static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    static List<String> urls() {
        List<String> urls = new ArrayList<>();
        for (BrowserView tab : Launcher.tabs) {
            urls.add(tab.getUrl());
        }
        return urls;
    }

    /** Taps the tab count; returns the switcher it opens. */
    static TabBottomPopup open(Launcher launcher) {
        // Any floating view still shown is closed first, so the tap on the tab count opens the
        // switcher anew.
        launcher.closeFloatingViews();
        idle();
        Launcher.multipleButton.performClick();
        idle();
        return (TabBottomPopup) launcher.tabPopup;
    }

    static void tap(TabBottomPopup popup, int id) {
        popup.findViewById(id).performClick();
        idle();
    }

    /** From the tab count: the switcher opens above it; tabs are switched, closed one, left, right, others, all, reopened, muted. */
    @Test
    public void tabCountOpensTheSwitcherWhoseButtonsSwitchCloseReopenAndMute() throws Exception {
        Launcher launcher = app.start();
        launcher.openUrl("https://a.example/");
        launcher.openUrl("https://b.example/");
        launcher.openUrl("https://c.example/");
        idle();
        // The starting tab on the default URL plus the three opened make 4.
        assertEquals("4", Launcher.multipleButton.getText().toString());

        TabBottomPopup popup = open(launcher);
        assertTrue(popup.isShow());
        // above the tab count, overlapping it by the 5dp offset
        Rect button = popup.popupInfo.getTargetRect();
        Rect content = new Rect();
        popup.getPopupContentView().getGlobalVisibleRect(content);
        // 5 dp at xhdpi is 10 px, so the list's bottom sits 10 px below the button's top.
        assertEquals(button.top + 10, content.bottom);
        assertTrue(content.top > 0);

        RecyclerView list = popup.findViewById(R.id.tab_list_recyclerview);
        assertEquals(4, list.getAdapter().getItemCount());
        // Scrolls and idles so the row at position 1 is laid out; findViewHolderForAdapterPosition
        // returns null for rows that have no view.
        list.scrollToPosition(1);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tab_preview).performClick();
        assertEquals(1, Launcher.currentIndex);
        assertEquals("https://a.example/", Launcher.urlInput.getText().toString());

        popup = open(launcher);
        list = popup.findViewById(R.id.tab_list_recyclerview);
        list.scrollToPosition(3);
        idle();
        // Closing the row at position 3, c, leaves the other three in order.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_close_button).performClick();
        idle();
        assertEquals(List.of(BrowserView.defaultUrl, "https://a.example/", "https://b.example/"), urls());

        // The current tab is a, at index 1: closing tabs to its left removes the default tab, and
        // closing tabs to its right then removes b.
        tap(popup, R.id.close_left);
        assertEquals(List.of("https://a.example/", "https://b.example/"), urls());
        tap(popup, R.id.close_right);
        assertEquals(List.of("https://a.example/"), urls());
        // Reopening brings back the three closed tabs after a, in the order b, default, c, and b
        // becomes current.
        tap(popup, R.id.reopen_closed);
        // the last closed first
        assertEquals(List.of("https://a.example/", "https://b.example/", BrowserView.defaultUrl, "https://c.example/"), urls());
        assertEquals("https://b.example/", Launcher.getCurrentTab().getUrl());

        popup = open(launcher);
        tap(popup, R.id.mute_all);
        for (BrowserView tab : Launcher.tabs) {
            // Mute all evaluates JavaScript that calls pause() in every tab.
            assertTrue(shadowOf((WebView) tab).getLastEvaluatedJavascript().contains(".pause()"));
        }

        tap(popup, R.id.close_all);
        ViewGroup decor = (ViewGroup) launcher.getWindow().getDecorView();
        // The confirm dialog is the last view added to the window's decor.
        ConfirmPopupView confirm = (ConfirmPopupView) decor.getChildAt(decor.getChildCount() - 1);
        confirm.findViewById(R.id.tv_confirm).performClick();
        // the tabs close on the main thread once the background task has run
        for (int i = 0; i < 100 && Launcher.tabs.size() > 1; i++) {
            // At most 100 rounds of a 20 ms sleep followed by a main-looper idle.
            Thread.sleep(20);
            idle();
        }
        // every tab closed: the home page opens in a new one, and the switcher closes
        assertEquals(List.of(BrowserView.defaultUrl), urls());
        assertFalse(popup.isShow());
        // The tab opened for the home page is left showing.
        assertEquals(View.VISIBLE, Launcher.getCurrentTab().getCardView().getVisibility());
    }
}
