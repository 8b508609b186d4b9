/*
 * Robolectric tests of the screen navigator drawer and its settings popup. swipeIn replays a
 * three-event touch from a screen edge through the activity and returns the drawer only if one
 * ends up showing, so a null result means the swipe was ignored. Tests assert where the drawer is
 * anchored, that it has one row per workspace page, what tapping a row does, and how confirmed
 * settings change which edges respond, whether web pages block it, and how rows look.
 */
package com.alvaza.browser.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import app.popup.anim.PopupAlignment;
import app.screen.ScreenNavAdapter;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.screen.ScreenNavPopupView;
import com.alvaza.browser.screen.ScreenNavSettingPopup;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screen navigator drawer, opened by a swipe in from a side of the screen, and its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreenNavTest {
    @Rule
    public final AppStart app = new AppStart();

    /** A finger put down at the edge x and moved 100 px inwards; the drawer it opened, or null. */
    static ScreenNavPopupView swipeIn(Launcher launcher, int x) {
        // x under 10 counts as the left edge and moves right; otherwise it moves left: x = 2 gives
        // 102, and width − 2 gives width − 102.
        int to = x < 10 ? x + 100 : x - 100;
        // All three events share one timestamp, so any detection here rests on distance, not
        // speed.
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 300, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 300, 0));
        // Lets the drawer's show or hide finish before looking for it.
        WorkspaceTest.settle();
        ScreenNavPopupView drawer = AppStart.shownPopup(launcher, ScreenNavPopupView.class);
        // A drawer left over from an earlier swipe but already dismissed does not count.
        return drawer != null && drawer.isShow() ? drawer : null;
    }

    static ScreenNavAdapter.ScreenViewHolder row(ScreenNavPopupView drawer, int position) {
        // Null when the row is not laid out.
        return (ScreenNavAdapter.ScreenViewHolder) drawer.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aSwipeFromTheLeftEdgeListsTheDesktopsPagesAndATappedOneIsShown() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        ScreenNavPopupView drawer = swipeIn(launcher, 2);
        // A left-edge swipe anchors the drawer to the left.
        assertSame(PopupAlignment.Left, drawer.popupInfo.callback);
        // One row per workspace page; with the default desktop, row 0 is the main screen and row 2
        // the info page.
        assertEquals(launcher.workspace.getPageCount(), drawer.adapter.getItemCount());
        assertEquals(launcher.getString(R.string.main_screen), row(drawer, 0).labelView.getText().toString());
        assertEquals(launcher.getString(R.string.info), row(drawer, 2).labelView.getText().toString());

        // Tapping a row switches the workspace to that page and marks the row selected.
        row(drawer, 2).container.performClick();
        WorkspaceTest.settle();
        assertEquals(2, launcher.workspace.getCurrentPage());
        assertEquals(2, drawer.adapter.selectedIndex);
    }

    @Test
    public void itsSettingsChooseTheEdgesItOpensFromWhetherOverWebPagesAndHowItsRowsShow() throws Exception {
        Launcher launcher = WorkspaceTest.startWithDefaults(app);
        // Two pixels in from the right edge, mirroring x = 2 on the left.
        int right = launcher.getWindow().getDecorView().getWidth() - 2;
        // With default settings the right edge opens nothing.
        assertNull(swipeIn(launcher, right));

        // The settings button lives in the drawer, so it is reached through a left swipe while
        // only that edge is on.
        swipeIn(launcher, 2).findViewById(R.id.screen_nav_setting).performClick();
        AppStart.idle();
        ScreenNavSettingPopup settings = AppStart.shownPopup(launcher, ScreenNavSettingPopup.class);
        ((CheckBox) settings.findViewById(R.id.screen_nav_pop_left)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.screen_nav_pop_right)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.screen_nav_pop_onweb)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.screen_nav_dis_txt)).setChecked(false);
        // The checkboxes above move the trigger to the right edge, turn it off over web pages and
        // hide row text; all of it, with this name, applies only on confirm.
        settings.screenNameInput.setText("Home");
        settings.findViewById(R.id.cpv_btn_confirm).performClick();
        WorkspaceTest.settle();

        // The left edge no longer opens the drawer, and the right edge now anchors it to the
        // right.
        assertNull(swipeIn(launcher, 2));
        ScreenNavPopupView drawer = swipeIn(launcher, right);
        assertSame(PopupAlignment.Right, drawer.popupInfo.callback);
        // Hidden text leaves the label GONE, while the typed name is still stored on row 0's item.
        assertEquals(View.GONE, row(drawer, 0).labelView.getVisibility());
        assertEquals("Home", drawer.adapter.items.get(0).name);
        // Dismissed and settled, so the next swipe starts with no drawer showing.
        drawer.dismiss();
        WorkspaceTest.settle();

        launcher.openUrl("http://example.com/");
        // With a page open and the over-web option off, even the enabled right edge is ignored.
        assertNull(swipeIn(launcher, right));
    }
}
