/*
 * Tests the Live2D wallpaper layer on the launcher desktop by driving the real settings screens.
 * switchOn() ticks the wallpaper preference, pick() walks through the model chooser that a
 * settings button opens, and twoFingerTap() sends a multi-touch sequence to the workspace. One
 * test gives each desktop page its own model, then checks that the render targets, active page and
 * layer position follow a page snap, and that pausing and destroying the launcher stops and then
 * releases the layer. The other sets a picture through the wallpaper editor, checks that it
 * becomes the desktop frame's background behind the model view, and checks that a two-finger tap
 * changes the model's expression.
 */
package com.alvaza.browser.wallpaper;

import static com.alvaza.browser.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.Live2dWallpaperLayerView;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppLive2DManager;
import com.alvaza.browser.live2d.Live2dMainActivity;
import com.alvaza.browser.live2d.Live2dMainActivityTest;
import com.android.launcher3.LauncherFlags;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WallpaperLayerTest {
    @Rule
    public final AppStart app = new AppStart();

    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the render thread has run the events the layer queued on it so far. */
    static void drainRenderThread(Live2dWallpaperLayerView layer) {
        // Once this marker has run on the render thread, the events queued before it have run too,
        // so awaiting the flag waits for them.
        AtomicBoolean ran = new AtomicBoolean();
        layer.glView.queueEvent(() -> ran.set(true));
        await(ran::get);
    }

    /** The first start, once the bundled models are unpacked, the wallpaper manager bound and the default pages added. */
    Launcher start() {
        Launcher launcher = app.start();
        // Waits for the manager to be bound to this launcher and for the bundled chiaki_kitty
        // model to be unpacked.
        await(() -> WallpaperManager2.sInstance != null && WallpaperManager2.sInstance.launcher == launcher
            && LAppLive2DManager.isModelDirExisting("chiaki_kitty"));
        // Then moves the clock forward in 500 ms steps, at most 250 of them, until the default
        // pages bring the workspace to four pages; the settings test expects one row per page.
        for (int i = 0; i < 250 && launcher.workspace.getPageCount() < 4; i++) {
            settle(500);
        }
        return launcher;
    }

    /** Menu → settings: the wallpaper checkbox is switched on. */
    static SettingsActivity.LauncherSettingsFragment switchOn(Launcher launcher) {
        SettingsActivity settings = AppStart.openFromMenu(launcher, R.id.settings, SettingsActivity.class);
        AppStart.idle();
        SettingsActivity.LauncherSettingsFragment screen = (SettingsActivity.LauncherSettingsFragment)
            settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Each click flips the preference, so it is clicked until the saved state reads active; if
        // the wallpaper is already on, no click is made.
        while (!WallpaperState.loadFromPrefs().active) {
            screen.live2dWallpaperPref.performClick();
        }
        return screen;
    }

    /** The Live2D screen that a wallpaper settings' choose button opens: the model is picked there, then the screen is left. */
    static void pick(ActivityController<WallpaperSettingsActivity> settings, String dirName) {
        // Pauses the settings screen as the chooser covers it, and builds the chooser from the
        // intent that screen last started.
        settings.pause();
        Live2dMainActivity act = Robolectric.buildActivity(Live2dMainActivity.class,
            shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        await(() -> act.getLive2DManager().getModel(0) != null);
        // The model already shown is not picked again; otherwise the row whose name label matches
        // dirName is clicked.
        if (!dirName.equals(act.getCurrentModelDirName())) {
            RecyclerView list = Live2dMainActivityTest.openSelector(act).findViewById(R.id.rv);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (dirName.equals(((TextView) list.getChildAt(i).findViewById(R.id.live2d_model_name)).getText().toString())) {
                    list.getChildAt(i).performClick();
                }
            }
        }
        // The choice counts as made only once it is saved to prefs; then the chooser is finished
        // and the settings screen resumed.
        await(() -> dirName.equals(LAppDelegate.getInstance().getLastModelDirNameFromPrefs()));
        act.finish();
        settings.resume();
    }

    /**
     * Builds an event whose pointers sit 60 px apart from x 100 at y 150, so pointer 0 is at 100
     * and pointer 1 at 160, all with one timestamp.
     */
    static MotionEvent touch(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 60 * i;
            coords[i].y = 150;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers touch the desktop and lift at once. */
    public static void twoFingerTap(Launcher launcher) {
        // Puts pointer index 1 into the action's index bits, so the pointer-down and pointer-up
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        launcher.workspace.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        launcher.workspace.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 2));
        launcher.workspace.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 2));
        launcher.workspace.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
    }

    @Test
    public void eachDesktopPageShowsTheModelChosenForItAndAScrollMovesToTheNextPagesModel() {
        Launcher launcher = start();
        SettingsActivity.LauncherSettingsFragment screen = switchOn(launcher);
        screen.findPreference("wallpaper_settings").performClick();
        ActivityController<WallpaperSettingsActivity> controller = Robolectric.buildActivity(WallpaperSettingsActivity.class,
            shadowOf(screen.requireActivity()).getNextStartedActivity()).setup();
        WallpaperSettingsActivity settings = controller.get();
        // a row for each of the desktop's pages: one model per page
        assertEquals(launcher.workspace.getPageCount(), settings.screenRows.size());
        // Multi mode lets each page row choose its own model.
        settings.findViewById(R.id.wallpaper_settings_mode_multi).performClick();
        ViewGroup rows = settings.findViewById(R.id.wallpaper_settings_screens);
        String[] models = {"Hiyori", "chiaki_kitty"};
        for (int page = 0; page < models.length; page++) {
            // For page 0 and then page 1: set the row's spinner to its second entry, click the
            // row's third child to open the chooser, then pick Hiyori and then chiaki_kitty.
            settings.screenRows.get(page).spinner.setSelection(1);
            ((ViewGroup) rows.getChildAt(page)).getChildAt(2).performClick();
            pick(controller, models[page]);
        }
        settings.findViewById(R.id.wallpaper_settings_save).performClick();
        // Pausing and resuming the launcher applies the saved settings to the desktop.
        app.controller.pause().resume();
        AppStart.idle();

        Live2dWallpaperLayerView layer = launcher.workspace.live2dLayer;
        assertNotNull(layer);
        LAppDelegate shown = LAppDelegate.getInstance();
        await(() -> layer.resumed && shown.getMultiPersonRenderTargets() != null);
        // The render targets are read only after the render thread has been drained, so events
        // queued on it so far have run.
        drainRenderThread(layer);
        assertEquals("Hiyori", shown.getMultiPersonRenderTargets().modelDirNames[0]);
        assertEquals(0, shown.getMultiPersonActivePageIndex());

        launcher.workspace.snapToPage(1);
        settle(1000);
        drainRenderThread(layer);
        assertEquals(1, layer.currentPage);
        assertEquals(1, WallpaperManager2.sInstance.currentPage);
        assertEquals(1, shown.getMultiPersonActivePageIndex());
        LAppDelegate.MultiPersonRenderTargets targets = shown.getMultiPersonRenderTargets();
        // binarySearch needs screenIndices sorted in ascending order; it finds the slot that holds
        // page 1's model.
        assertEquals("chiaki_kitty", targets.modelDirNames[java.util.Arrays.binarySearch(targets.screenIndices, 1)]);
        // The delegate's scroll offset and the layer's left edge both follow the workspace's
        // scroll, so the layer stays over the page shown.
        assertEquals(launcher.workspace.getScrollX(), shown.getMultiPersonScrollX());
        // the layer stays over the page shown
        assertEquals(launcher.workspace.getScrollX(), layer.getLeft());


        // away from the desktop the layer stops drawing; leaving for good releases it
        app.controller.pause();
        assertFalse(layer.resumed);
        app.controller.resume();
        assertTrue(layer.resumed);
        // Stopping and destroying the launcher clears the layer from the workspace and the
        // launcher from the manager.
        app.controller.pause().stop().destroy();
        assertNull(launcher.workspace.live2dLayer);
        assertNull(WallpaperManager2.sInstance.launcher);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePictureFromTheWallpaperEditorShowsBehindTheModelThatFollowsTouches() throws Exception {
        Launcher launcher = start();
        LAppDelegate.getInstance().saveLastModelSelectionToPrefs("Hiyori", LAppDelegate.MODEL_TYPE_MODEL3);
        SettingsActivity.LauncherSettingsFragment screen = switchOn(launcher);
        // the editor's picture lies still (its drift, on by default, animates on every frame)
        LauncherFlags.getPrefs().edit().putBoolean("custom_wallpaper_gravity_drift", false).commit();
        screen.findPreference("custom_wallpaper").performClick();
        CustomWallpaperActivity editor = Robolectric.buildActivity(CustomWallpaperActivity.class,
            shadowOf(screen.requireActivity()).getNextStartedActivity()).setup().get();
        // A 40 by 60 picture filled with magenta, saved as a PNG in the editor's cache so it can
        // be passed back as a file URI.
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        File file = new File(editor.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.pic_change).performClick();
        // The picker that the editor starts for a result is answered with the file's URI.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.idle();
        editor.findViewById(R.id.live2d_comfirm).performClick();
        app.controller.pause().resume();
        AppStart.idle();

        // the model's view lies at the bottom of the desktop's frame, the picture is that frame's background
        WallpaperManager2 manager = WallpaperManager2.sInstance;
        assertSame(manager.live2DView, launcher.dragLayer.getChildAt(0));
        Bitmap shown = ((BitmapDrawable) launcher.dragLayer.getBackground()).getBitmap();
        // A width of 40 and magenta at the centre pixel (20, 30) show the picture is used at its
        // own size.
        assertEquals(40, shown.getWidth());
        assertEquals(Color.MAGENTA, shown.getPixel(20, 30));

        // the chosen model is shown; a two-finger tap on the desktop gives it its next expression
        await(() -> "Hiyori".equals(manager.live2DView.delegate.getLive2DManager().getCurrentModelDirName())
            && manager.live2DView.delegate.getLive2DManager().getModelNum() > 0);
        // The tap is sent only once the model is loaded; a saved current expression for Hiyori
        // shows the tap reached it.
        twoFingerTap(launcher);
        await(() -> LAppDelegate.getCurrentExpressionFromPrefs("Hiyori") != null);
    }
}
