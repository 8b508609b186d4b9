package com.alvaza.browser.cardslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.View;

import app.history.BrowserView;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h760dp-xhdpi")
public class CardSlidePanelTest {
    @Rule
    public final AppStart app = new AppStart();

    /** The finger goes down in the middle of the panel and moves dx sideways. */
    static void move(CardSlidePanel panel, int dx) {
        int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
    }

    /** The finger lets go; the card settles, a step each frame the device draws. */
    static void release(CardSlidePanel panel, int dx) {
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, panel.getWidth() / 2 + dx, panel.getHeight() / 2, 0));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }

    /** Each tab is a card of the stack; a short drag puts it back, a long one shows the tab beside it. */
    @Test
    public void draggingTheCurrentCardSwitchesToTheTabBesideIt() {
        Launcher launcher = app.start();
        launcher.openUrl("https://a.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CardSlidePanel panel = launcher.cardPanel;
        BrowserView home = Launcher.getTab(0, false), page = Launcher.getTab(1, false);
        assertSame(panel, home.getCardView().getParent());
        assertEquals(View.GONE, home.getCardView().getVisibility());
        int left = page.getCardView().getLeft();

        int shortDrag = CardSlidePanel.minDistance / 2, longDrag = CardSlidePanel.minDistance * 2;
        move(panel, shortDrag);
        assertEquals(left + shortDrag, page.getCardView().getLeft());
        release(panel, shortDrag);
        assertEquals(1, Launcher.currentIndex);
        assertEquals(left, page.getCardView().getLeft());

        // dragged right, the tab before shows beneath, and becomes the current one
        move(panel, longDrag);
        assertEquals(View.VISIBLE, home.getCardView().getVisibility());
        release(panel, longDrag);
        assertEquals(0, Launcher.currentIndex);
        assertEquals(View.GONE, page.getCardView().getVisibility());
        assertEquals(BrowserView.defaultUrl, Launcher.urlInput.getText().toString());
        assertFalse(Launcher.blockCardMove);

        // no tab lies before the first one
        move(panel, longDrag);
        release(panel, longDrag);
        assertEquals(0, Launcher.currentIndex);
    }
}
