/*
 * Drives a text selection in the started app's current FaviconTarget. A touch at (300, 600) gives
 * the tab a point, then startActionMode wraps the page's own callback. Copy reaches the page's
 * callback, but share is kept from it. Instead the tab evaluates a script for the selected text.
 * The JSON-quoted value it returns opens textMenuPopup near the touch. Picking search there opens
 * a new tab at the current engine's search URL for those words.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h760dp-xhdpi")
public class TextMenuListenerTest {
    @Rule
    public final AppStart app = new AppStart();

    /** The page's own selection menu: copy and share; it records the items it handles. */
    static final class PageSelection implements ActionMode.Callback {
        /**
         * Ids that reached onActionItemClicked, in order, so the test sees which clicks the tab
         * let through to the page.
         */
        final List<Integer> handled = new ArrayList<>();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, android.R.id.copy, 0, "Copy");
            menu.add(Menu.NONE, android.R.id.shareText, 1, "Share");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed while preparing.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            handled.add(item.getItemId());
            // True marks the click as handled here.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /** Selected words: copy is the page's; another item opens the text menu where the finger was, whose search searches the words. */
    @Test
    public void selectionMenuCopiesOrOpensTheTextMenuWhoseSearchUsesTheCurrentEngine() {
        Launcher launcher = app.start();
        FaviconTarget tab = (FaviconTarget) Launcher.getCurrentTab();
        // ACTION_DOWN at x 300, y 600 records the point the text menu is placed against later.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 600, 0));
        PageSelection page = new PageSelection();
        ActionMode mode = tab.startActionMode(page, ActionMode.TYPE_FLOATING);

        mode.getMenu().performIdentifierAction(android.R.id.copy, 0);
        assertEquals(List.of(android.R.id.copy), page.handled);

        mode.getMenu().performIdentifierAction(android.R.id.shareText, 0);
        // The list still holds only copy, so share was taken by the tab, which asked the page for
        // the selection instead.
        assertEquals(List.of(android.R.id.copy), page.handled);
        assertEquals("window.getSelection().toString()", shadowOf(tab).getLastEvaluatedJavascript());
        // evaluateJavascript hands back strings JSON-encoded, quotes included; the search later
        // uses the plain words "red apples".
        shadowOf(tab).getLastEvaluatedJavascriptCallback().onReceiveValue("\"red apples\"");
        // Runs the work the callback posted, including showing the popup, within one simulated
        // second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        AttachListPopupView menu = (AttachListPopupView) tab.textMenuPopup;
        assertTrue(menu.isShow());
        // above the point touched, 15dp away
        Rect content = new Rect();
        menu.getPopupContentView().getGlobalVisibleRect(content);
        assertEquals(300, content.left);
        // The xhdpi qualifier makes 1 dp equal 2 px, so 15 dp is 30 px. The bottom is 600 − 30 =
        // 570, and the left edge is the touch x, 300.
        assertEquals(600 - 30, content.bottom);

        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // The search row is found by the index of R.string.search in menu.items, whatever its
        // place in the list.
        list.findViewHolderForAdapterPosition(Arrays.asList(menu.items).indexOf(R.string.search)).itemView
                .findViewById(R.id.tv_text).performClick();
        // The search opened a second tab beside the starting one instead of reusing the current
        // tab.
        assertEquals(2, Launcher.tabs.size());
        assertEquals(Launcher.currentSearchEngine.buildUrl("red apples"), Launcher.getCurrentTab().getUrl());
    }
}
