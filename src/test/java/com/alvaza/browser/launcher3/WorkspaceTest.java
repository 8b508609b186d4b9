/*
 * Robolectric tests that start the launcher activity through the AppStart rule, wait for its
 * default shortcuts, and then work the desktop with clicks, long-presses and raw touch events sent
 * to the drag layer. Each test then checks which title sits in which cell. The static helpers
 * chain together: startWithDefaults polls until four pages exist, settle advances the main looper
 * so posted work and animations finish, cellCenter turns a cell into drag-layer coordinates, and
 * drag performs the long-press, move and release of a drop. Tests read static state on Launcher,
 * such as tabs and the home button, and the grid test resets the device profile singleton
 * afterwards.
 */
package com.alvaza.browser.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.folder.Folder;
import com.alvaza.browser.launcher3.folder.FolderIcon;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherFlags;
import com.android.launcher3.LauncherState;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import iteminfo.AppInfoSet;
import iteminfo.FolderItem;
import search.LoadRequest;

/**
 * Every test in the class runs on an emulated platform at sdk 35.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WorkspaceTest {
    /**
     * A new rule instance per test; tests start the activity with app.start(), and the home-key
     * test also delivers an intent through its controller.
     */
    @Rule
    public final AppStart app = new AppStart();

    static void settle() {
        // Moves the main looper's clock forward 500 ms and runs each task due in that span, so
        // posted callbacks and short animations complete before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first start, up to the default shortcuts (LauncherInitTask 7 in the background, then 8 600 ms later). */
    static Launcher startWithDefaults(AppStart app) throws InterruptedException {
        Launcher launcher = app.start();
        // Polls at most 250 rounds of 20 ms real sleep plus a 500 ms looper advance, so background
        // setup gets about 5 s of wall time to make four pages; if it never does, the loop just
        // ends and the caller's page-count checks fail.
        for (int i = 0; i < 250 && launcher.workspace.getPageCount() < 4; i++) {
            Thread.sleep(20);
            settle();
        }
        // One more settle runs anything queued by the step that added the last page.
        settle();
        return launcher;
    }

    static CellLayout page(Launcher launcher, int index) {
        // Pages are cast to CellLayout, so a page of another view type throws here.
        return (CellLayout) launcher.workspace.getPageAt(index);
    }

    static String title(View view) {
        // Returns null for an empty cell so assertNull and assertEquals compare directly; a
        // non-null view must be a TextView or the cast throws.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static Point cellCenter(Launcher launcher, CellLayout layout, int cellX, int cellY) {
        Rect rect = new Rect();
        launcher.dragLayer.getDescendantRectRelativeToSelf(layout, rect);
        // The layout may be drawn scaled, for example at 0.92 in the overview state, so its drawn
        // width in drag-layer space divided by its own width gives the factor: a 1000 px layout
        // drawn 920 px wide gives 0.92.
        float scale = rect.width() / (float) layout.getWidth();
        // Cell centre is the layout's drag-layer origin plus index + 0.5 cells, scaled; with
        // cellWidth 200 and scale 1, cellX 1 lands 300 px right of rect.left.
        return new Point(rect.left + Math.round((cellX + 0.5f) * layout.cellWidth * scale),
                rect.top + Math.round((cellY + 0.5f) * layout.cellHeight * scale));
    }

    /** Long-presses the view, moves it to the point and lets go. */
    static void drag(Launcher launcher, View view, Point to) {
        // The long click starts the drag; asserting it was handled makes a failed pick-up fail
        // here rather than at a later title check.
        assertTrue(view.performLongClick());
        long now = SystemClock.uptimeMillis();
        // The MOVE sets the drag position and the UP drops at the same point, so the item lands on
        // the cell under the given point.
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.x, to.y, 0));
        // Lets the drop's animation and model update finish before the caller reads cells.
        settle();
    }

    @Test
    public void firstStartShowsTheDefaultShortcutsOnTheirPages() throws Exception {
        Launcher launcher = startWithDefaults(app);
        assertTrue(Launcher.isOnDesktop());
        // On the first start the desktop shows and the web content is hidden.
        assertEquals(View.GONE, launcher.webContent.getVisibility());
        assertEquals(4, launcher.workspace.getPageCount());
        CellLayout main = page(launcher, 0);
        // the search box is along the top of the main page
        assertEquals(launcher.getString(R.string.search_pic), title(main.getChildAt(0, 1)));
        assertEquals(launcher.getString(R.string.help_10s), title(main.getChildAt(1, 1)));
        assertEquals(launcher.getString(R.string.pet_button_text), title(main.getChildAt(2, 1)));
        // The fourth page holds ten shortcuts, the first of them in the top-left cell.
        assertEquals(10, page(launcher, 3).getChildCount());
        assertEquals(Launcher.youtubeEngine.title, title(page(launcher, 3).getChildAt(0, 0)));
    }

    @Test
    public void addToHomePutsTheShortcutInTheFirstFreeCell() throws Exception {
        Launcher launcher = startWithDefaults(app);
        // The free index is 8 before the add and 9 after it, and the new shortcut lands at cell
        // (3, 1), next to the three defaults in row 1.
        assertEquals(Integer.valueOf(8), launcher.getEmptyCell());
        launcher.addShortcut(null, "Example", LoadRequest.create("http://example.com/", null), null, true);
        // The add is posted, so the cell is read only after settle.
        settle();
        assertEquals("Example", title(page(launcher, 0).getChildAt(3, 1)));
        assertEquals(Integer.valueOf(9), launcher.getEmptyCell());
    }

    @Test
    public void tappingAShortcutOpensItsPageAndAnAppShortcutLaunchesItsApp() throws Exception {
        Launcher launcher = startWithDefaults(app);
        // Cell (1, 1) holds the help shortcut; clicking it opens a second tab whose WebView loads
        // the help URL and leaves the desktop.
        page(launcher, 0).getChildAt(1, 1).performClick();
        settle();
        assertEquals(2, Launcher.tabs.size());
        assertEquals("https://help.example/browser/README.md", shadowOf((WebView) Launcher.getCurrentTab()).getLastLoadedUrl());
        assertFalse(Launcher.isOnDesktop());
        assertEquals(View.VISIBLE, launcher.webContent.getVisibility());

        AppInfoSet app = new AppInfoSet();
        app.title = "Clock";
        app.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.clock", "com.example.clock.Main"));
        // The view is read only after commit and settle so the model change has been bound to the
        // page at cell (3, 1).
        launcher.modelBridge.dataModel.addToDesktop(app, 0, 5, 7);
        launcher.modelBridge.commit();
        settle();
        page(launcher, 0).getChildAt(3, 1).performClick();
        // An app shortcut starts an activity instead of loading a page; Robolectric records the
        // started intent so its component can be compared.
        assertEquals(app.intent.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void dragMovesAShortcutMakesAFolderOnAnotherAndTheRemoveTargetDeletesIt() throws Exception {
        Launcher launcher = startWithDefaults(app);
        View pet = page(launcher, 0).getChildAt(2, 1);
        String petTitle = title(pet);
        assertTrue(pet.performLongClick());
        // The long-press alone enters the spring-loaded state and shows the drop target bar, which
        // the end of this test drops onto.
        assertTrue(launcher.isInState(LauncherState.SPRING_LOADED));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.drop_target_bar).getVisibility());
        Point to = cellCenter(launcher, page(launcher, 0), 1, 2);
        long now = SystemClock.uptimeMillis();
        // The same events as the drag helper, sent by hand so the state can be checked between
        // pick-up and drop.
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.x, to.y, 0));
        settle();
        // After the drop the launcher is back in HOME and the source cell (2, 1) is empty, so the
        // shortcut was moved, not copied.
        assertTrue(launcher.isInState(LauncherState.HOME));
        assertEquals(petTitle, title(page(launcher, 0).getChildAt(1, 2)));
        assertNull(page(launcher, 0).getChildAt(2, 1));

        View help = page(launcher, 0).getChildAt(1, 1);
        // Dropping help onto the occupied cell (0, 1) turns that cell into a folder icon: the item
        // already there is first in the folder, the dropped one second.
        drag(launcher, help, cellCenter(launcher, page(launcher, 0), 0, 1));
        View folder = page(launcher, 0).getChildAt(0, 1);
        assertTrue(folder instanceof FolderIcon);
        FolderItem info = (FolderItem) folder.getTag();
        assertEquals(launcher.getString(R.string.search_pic), info.contents.get(0).title);
        assertEquals(launcher.getString(R.string.help_10s), info.contents.get(1).title);
        assertNull(page(launcher, 0).getChildAt(1, 1));

        // The shortcut moved to (1, 2) earlier is now deleted by dropping it on the centre of the
        // drop target bar.
        View moved = page(launcher, 0).getChildAt(1, 2);
        Rect bar = new Rect();
        moved.performLongClick();
        settle();
        // The bar's rectangle is read after the long-press and settle, once the bar is showing.
        launcher.dragLayer.getDescendantRectRelativeToSelf(launcher.findViewById(R.id.drop_target_bar), bar);
        long later = SystemClock.uptimeMillis();
        // Here only an UP carries the position; no MOVE precedes it.
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(later, later, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        settle();
        assertNull(page(launcher, 0).getChildAt(1, 2));
        assertEquals(2, page(launcher, 0).getChildCount());
    }

    @Test
    public void aShortcutDraggedToTheSideGoesToTheNextPageAndOneDroppedOnTheHotseatStaysOnEveryPage() throws Exception {
        Launcher launcher = startWithDefaults(app);
        View pet = page(launcher, 0).getChildAt(2, 1);
        assertTrue(pet.performLongClick());
        long now = SystemClock.uptimeMillis();
        // Moving to 2 px from the drag layer's right edge, at y 200, holds the drag at the side;
        // after settle the workspace has scrolled to page 1.
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, launcher.dragLayer.getWidth() - 2, 200, 0));
        settle();
        assertEquals(1, launcher.workspace.getCurrentPage());
        // The target is computed after the scroll, so it uses page 1's current place in the drag
        // layer.
        Point to = cellCenter(launcher, page(launcher, 1), 4, 6);
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.x, to.y, 0));
        settle();
        assertEquals(launcher.getString(R.string.pet_button_text), title(page(launcher, 1).getChildAt(4, 6)));

        // The hotseat is a CellLayout, so cellCenter addresses its cell (0, 0) like a page cell.
        drag(launcher, page(launcher, 0).getChildAt(1, 1), cellCenter(launcher, launcher.hotseat, 0, 0));
        assertEquals(launcher.getString(R.string.help_10s), title(launcher.hotseat.getChildAt(0, 0)));
        assertNull(page(launcher, 0).getChildAt(1, 1));
    }

    @Test
    public void aFlingDuringASnapGoesOnFromThePageTheSnapWasHeadingFor() throws Exception {
        Launcher launcher = startWithDefaults(app);
        // snapToPage starts an animated scroll, and the touches below arrive before any settle, so
        // the snap is still running.
        launcher.workspace.snapToPage(1);
        long now = SystemClock.uptimeMillis();
        launcher.workspace.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
        launcher.workspace.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 500, 300, 0));
        // A 300 px leftward move in 20 ms is a fling to the next page; the result is page 2, one
        // past the snap's target page 1.
        launcher.workspace.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 300, 300, 0));
        settle();
        assertEquals(2, launcher.workspace.getCurrentPage());
    }

    @Test
    public void aFolderOpensOverTheDesktopLaunchesItsShortcutsAndClosesOnATapOutside() throws Exception {
        Launcher launcher = startWithDefaults(app);
        // Dropping the pet shortcut on help makes a folder at (1, 1), with help first and pet
        // second, as the content cells (0, 0) and (1, 0) show.
        drag(launcher, page(launcher, 0).getChildAt(2, 1), cellCenter(launcher, page(launcher, 0), 1, 1));
        FolderIcon icon = (FolderIcon) page(launcher, 0).getChildAt(1, 1);
        icon.performClick();
        settle();
        Folder folder = icon.folder;
        assertTrue(folder.isOpen());
        assertEquals(launcher.getString(R.string.pet_button_text), title(folder.content.getChildAt(1, 0)));

        // Clicking the help item inside the folder loads its URL in the current tab and closes the
        // folder.
        folder.content.getChildAt(0, 0).performClick();
        assertEquals("https://help.example/browser/README.md", shadowOf((WebView) Launcher.getCurrentTab()).getLastLoadedUrl());
        assertFalse(folder.isOpen());
        // Back to the desktop so the folder icon can be clicked again.
        Launcher.homeButton.performClick();

        icon.performClick();
        long now = SystemClock.uptimeMillis();
        // A single DOWN near the drag layer's top-left corner, away from the open folder, closes
        // it with no UP needed.
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(folder.isOpen());
    }

    @Test
    public void homeButtonAndHomeKeyShowTheDesktopAtItsFirstPage() throws Exception {
        Launcher launcher = startWithDefaults(app);
        // A page other than 0 is selected first, so the return to page 0 can be seen.
        launcher.workspace.setCurrentPage(2);
        launcher.openUrl("http://example.com/");
        assertFalse(Launcher.isOnDesktop());
        Launcher.homeButton.performClick();
        settle();
        assertTrue(Launcher.isOnDesktop());
        assertEquals(View.GONE, launcher.webContent.getVisibility());
        assertEquals(0, launcher.workspace.getCurrentPage());
        // back on the desktop leaves the page behind it alone
        int open = Launcher.tabs.size();
        launcher.onBackPressed();
        settle();
        assertTrue(Launcher.isOnDesktop());
        assertEquals(open, Launcher.tabs.size());

        launcher.workspace.setCurrentPage(3);
        launcher.openUrl("http://example.com/");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The controller delivers a HOME intent, as the home key does; it too resets the desktop
        // to page 0.
        app.controller.newIntent(home);
        settle();
        assertTrue(Launcher.isOnDesktop());
        assertEquals(0, launcher.workspace.getCurrentPage());
        // The package manager resolves a HOME intent to Launcher, so the manifest registers it as
        // a home activity.
        assertEquals(Launcher.class.getName(), launcher.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }

    @Test
    public void aLongPressOnAnEmptySpotShowsTheOverviewAndATapLeavesIt() throws Exception {
        Launcher launcher = startWithDefaults(app);
        CellLayout main = page(launcher, 0);
        // A long click on the page itself, with no shortcut under it, enters OVERVIEW, where the
        // workspace is scaled to 0.92.
        assertTrue(main.performLongClick());
        settle();
        assertTrue(launcher.isInState(LauncherState.OVERVIEW));
        // The 0.001 tolerance allows for float rounding of the scale.
        assertEquals(0.92f, launcher.workspace.getScaleX(), 0.001f);
        page(launcher, 0).performClick();
        settle();
        assertTrue(launcher.isInState(LauncherState.HOME));
        assertEquals(1f, launcher.workspace.getScaleX(), 0.001f);
    }

    @Test
    public void aFourByFourGridSettingReLaysThePages() throws Exception {
        Launcher launcher = startWithDefaults(app);
        // The grid size is written to the preferences LauncherFlags returns; apply updates the
        // in-memory values at once, so refresh reads 4 × 4.
        LauncherFlags.getPrefs().edit().putInt("workspace_grid_column", 4).putInt("workspace_grid_row", 4).apply();
        try {
            // as the settings screen does when it closes
            InvariantDeviceProfile.INSTANCE.get(launcher).refresh(launcher);
            settle();
            CellLayout other = page(launcher, 3);
            assertEquals(4, other.getCountX());
            assertEquals(4, other.getCountY());
            // The fourth page keeps its ten shortcuts in a 4 × 4 grid, so they wrap to a third
            // row: (0, 2) and (1, 2) hold the next two engines.
            assertEquals(10, other.getChildCount());
            assertEquals(Launcher.pinterestEngine.title, title(other.getChildAt(0, 2)));
            assertEquals(Launcher.kuwoEngine.title, title(other.getChildAt(1, 2)));
        } finally {
            // The singleton's profile is cleared so a later test computes it again instead of
            // keeping the 4 × 4 grid.
            InvariantDeviceProfile.INSTANCE.profile = null;
        }
    }
}
