/*
 * Tests the launcher's bottom menu popup on a 360 by 760 dp screen at xhdpi, where 1 dp is 2 px,
 * so dp offsets become exact pixel counts in the assertions. It checks where the popup opens
 * relative to the menu button and which touches close it. It checks that the Clear cache row
 * clears cookies, form data and the sniff_thumbs folder in the cache. It also checks that a menu
 * row's end icon comes back after being hidden by empty text or by turning icons off.
 */
package com.alvaza.browser.web.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.common.view.IconTextView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h760dp-xhdpi")
public class SettingBottomPopupTest {
    @Rule
    public final AppStart app = new AppStart();

    static void touch(SettingBottomPopup popup, int x, int y) {
        // A down at time 0 and an up 50 ms later at the same point make a tap; idling for a second
        // runs whatever the tap posted before isShow is checked.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The menu button at the bottom opens the main menu whole above it, as wide as the button less 6dp; a touch on the bar closes it. */
    @Test
    public void mainMenuOpensWholeAboveTheMenuButtonAndTheBarClosesIt() {
        Launcher launcher = app.start();
        Launcher.menuButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SettingBottomPopup menu = (SettingBottomPopup) launcher.settingPopup;
        assertTrue(menu.isShow());

        Rect button = menu.popupInfo.getTargetRect();
        Rect content = new Rect();
        menu.getPopupContentView().getGlobalVisibleRect(content);
        // 6 dp less than the button's width is 12 px at xhdpi.
        assertEquals(button.width() - 12, content.width());
        assertEquals(menu.getPopupContentView().getMeasuredHeight(), content.height());
        assertTrue(content.top > 0);
        // its -5dp margin lets it reach into the button
        assertEquals(button.top + 10, content.bottom);

        // A point 4 px below the content's top is still inside it, so the popup stays open; x 10,
        // just below the button's top, lies outside the content, on the bar, and closes it.
        touch(menu, content.centerX(), content.top + 4);
        assertTrue(menu.isShow());
        touch(menu, 10, button.top + 2);
        assertFalse(menu.isShow());
    }

    /** The menu's "Clear cache" row clears cookies, form data and sniffed thumbnails, says so and closes the menu. */
    @Test
    public void clearCacheRowClearsTheBrowsingDataAndClosesTheMenu() throws Exception {
        Launcher launcher = app.start();
        CookieManager.getInstance().setCookie("http://shop.example/", "cart=3");
        // An empty file in the cache's sniff_thumbs folder, which clearing has to delete.
        File thumb = new File(launcher.getCacheDir(), "sniff_thumbs/clip.jpg");
        thumb.getParentFile().mkdirs();
        assertTrue(thumb.createNewFile());

        Launcher.menuButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SettingBottomPopup menu = (SettingBottomPopup) launcher.settingPopup;
        menu.findViewById(R.id.clearCache).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(null, CookieManager.getInstance().getCookie("http://shop.example/"));
        assertTrue(shadowOf(WebViewDatabase.getInstance(launcher)).wasClearFormDataCalled());
        assertFalse(thumb.exists());
        assertEquals(launcher.getString(R.string.clear_web_trail_done), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShow());
    }

    /** A menu row's icon, hidden while its text is empty or while its icons are off, shows again. */
    @Test
    public void aMenuRowsIconShowsAgainAfterItWasHidden() {
        Launcher launcher = app.start();
        Launcher.menuButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        IconTextView row = launcher.settingPopup.findViewById(R.id.sellador);
        Drawable icon = new ColorDrawable(Color.BLUE);
        // Index 2 of the compound drawables is the right-hand one.
        row.setCompoundDrawables(null, null, icon, null);
        row.setIconSize(24);
        CharSequence text = row.getText();
        // Empty text drops the icon; setting the old text again brings back the very same drawable
        // object.
        row.setText("");
        assertNull(row.getCompoundDrawables()[2]);
        row.setText(text);
        assertSame(icon, row.getCompoundDrawables()[2]);
        // Turning the row's icons off and on again does the same.
        row.setDrawableVisible(false);
        assertNull(row.getCompoundDrawables()[2]);
        row.setDrawableVisible(true);
        assertSame(icon, row.getCompoundDrawables()[2]);
    }
}
