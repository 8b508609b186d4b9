package app.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import iteminfo.AppInfoSet;
import iteminfo.AppWidgetInfo;
import iteminfo.FolderItem;
import iteminfo.IconPackConfig;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ItemSnapshotTest {

    static AppInfoSet shortcut(ItemSnapshot model, int screen, String title) {
        AppInfoSet item = new AppInfoSet();
        item.title = title;
        item.url = "http://" + title + ".example/";
        model.addToDesktop(item, screen, 2, 2);
        return item;
    }

    static void assertCell(IconPackConfig item, long container, int screen, int x, int y) {
        assertEquals(container, item.container);
        assertEquals(screen, item.screenId);
        assertArrayEquals(new int[]{x, y}, new int[]{item.cellX, item.cellY});
    }

    /** Free cells go row by row, a freed cell first; a full page has none and a new item goes to the next page with room. */
    @Test
    public void findsTheFirstFreeCellRowByRowAndGoesOnToTheNextPage() {
        ItemSnapshot model = new ItemSnapshot();
        AppInfoSet a = shortcut(model, 0, "a");
        AppInfoSet b = shortcut(model, 0, "b");
        assertCell(b, -100, 0, 1, 0);
        model.remove(a);
        assertArrayEquals(new int[]{0, 0}, model.findEmptyCell(0, 2, 2));
        shortcut(model, 0, "c");
        AppInfoSet d = shortcut(model, 0, "d");
        AppInfoSet e = shortcut(model, 0, "e");
        assertCell(d, -100, 0, 0, 1);
        assertCell(e, -100, 0, 1, 1);
        assertNull(model.findEmptyCell(0, 2, 2));
        AppInfoSet f = shortcut(model, 0, "f");
        assertCell(f, -100, 1, 0, 0);
        assertEquals(e.id + 1, f.id);
    }

    /** Dropped on another shortcut, the two make a folder in its cell; a folder left with one gives way to it. */
    @Test
    public void aFolderHoldsTheTargetThenTheDraggedShortcutAndGivesWayToItsLast() {
        ItemSnapshot model = new ItemSnapshot();
        AppInfoSet a = shortcut(model, 0, "a");
        AppInfoSet b = shortcut(model, 0, "b");
        FolderItem folder = model.createFolder(a, b);
        assertEquals(Arrays.asList(folder), model.workspaceItems);
        assertCell(folder, -100, 0, 0, 0);
        assertEquals(Arrays.asList(a, b), folder.contents);
        assertEquals(folder.id, a.container);
        assertEquals(b.id + 1, folder.id);
        assertEquals(1, b.order);
        model.addToFolder(folder, a);
        assertEquals(Arrays.asList(a, b), folder.contents);

        model.move(b, -101, 0, 0, 0);
        assertEquals(Arrays.asList(a, b), model.workspaceItems);
        assertCell(a, -100, 0, 0, 0);
        assertCell(b, -101, 0, 0, 0);
    }

    /** On a smaller grid the items that still fit stay; the others take the first free cells, on later pages when full. */
    @Test
    public void aSmallerGridMovesOnlyTheItemsOutsideIt() {
        ItemSnapshot model = new ItemSnapshot();
        AppInfoSet[] items = new AppInfoSet[4];
        for (int i = 0; i < 4; i++) {
            items[i] = shortcut(model, 0, "s" + i);
        }
        model.fitToGrid(2, 1);
        assertCell(items[0], -100, 0, 0, 0);
        assertCell(items[1], -100, 0, 1, 0);
        assertCell(items[2], -100, 1, 0, 0);
        assertCell(items[3], -100, 1, 1, 0);
    }

    /** On a narrower grid the search box along the top is cut to the grid's width and keeps its place. */
    @Test
    public void aSmallerGridCutsAWideWidgetToItInItsPlace() {
        ItemSnapshot model = new ItemSnapshot();
        AppWidgetInfo box = new AppWidgetInfo();
        box.screenId = 0;
        box.spanX = 5;
        model.widgetItems.add(box);
        model.fitToGrid(4, 4);
        assertCell(box, -100, 0, 0, 0);
        assertEquals(4, box.spanX);
    }

    /** The store keeps each item's place, a folder with its shortcuts in order, and an app's intent. */
    @Test
    public void theStoreKeepsFoldersAndAppShortcuts() {
        Context context = RuntimeEnvironment.getApplication();
        DataStore store = new DataStore(context.getSharedPreferences("items", Context.MODE_PRIVATE), "home");
        ItemSnapshot model = new ItemSnapshot();
        AppInfoSet a = shortcut(model, 0, "a");
        AppInfoSet b = shortcut(model, 0, "b");
        AppInfoSet app = shortcut(model, 1, "app");
        app.url = null;
        app.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example", "com.example.Main"));
        model.createFolder(a, b);
        store.save(model);

        ItemSnapshot loaded = new ItemSnapshot();
        store.load(loaded);
        AppInfoSet loadedApp = (AppInfoSet) loaded.workspaceItems.get(0);
        assertCell(loadedApp, -100, 1, 0, 0);
        assertEquals(app.intent.getComponent(), loadedApp.intent.getComponent());
        FolderItem folder = (FolderItem) loaded.workspaceItems.get(1);
        assertCell(folder, -100, 0, 0, 0);
        assertEquals("a", folder.contents.get(0).title);
        assertEquals("http://b.example/", folder.contents.get(1).url);
        assertEquals(folder.id, folder.contents.get(1).container);
    }

    /** A stored entry that cannot be read is skipped; the items after it still load. */
    @Test
    public void anUnreadableStoredEntryLeavesTheOthersLoaded() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("items", Context.MODE_PRIVATE);
        prefs.edit().putString("home", "[{\"id\":1},{\"id\":2,\"container\":-100,\"screen\":0,\"x\":1,\"y\":0,\"title\":\"b\"}]").commit();
        ItemSnapshot loaded = new ItemSnapshot();
        new DataStore(prefs, "home").load(loaded);
        assertEquals(1, loaded.workspaceItems.size());
        assertEquals("b", loaded.workspaceItems.get(0).title);
    }
}
