/*
 * Drives the MMD wallpaper under Robolectric with small motion files that vmd() builds byte by
 * byte, whose keyframe numbers set how long each motion lasts. One test saves a two-step dance
 * group for a model, turns the wallpaper on from settings, and follows the scene from its idle
 * motion through both dance steps and back again, moving the main looper's clock forward with
 * settle(). Another makes the loader's build fail with an out-of-memory error and checks that it
 * retries after a delay. The last checks the duration read from a motion file.
 */
package com.alvaza.browser.mmd;

import static com.alvaza.browser.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.wallpaper.WallpaperLayerTest;
import com.alvaza.browser.wallpaper.WallpaperManager2;
import com.android.launcher3.LauncherFlags;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MmdWallpaperViewTest {
    @Rule
    public final AppStart app = new AppStart();

    /** A VMD with one bone and one morph keyframe, then cameraCount camera records of which only the first is there. */
    static byte[] vmd(int boneFrame, int morphFrame, int cameraFrame, int cameraCount) {
        // The buffer holds a 50-byte header, then a count and one 111-byte bone record, a count
        // and one 23-byte morph record, and a count with room for exactly one 61-byte camera
        // record: 257 bytes in all.
        ByteBuffer data = ByteBuffer.allocate(50 + 4 + 111 + 4 + 23 + 4 + 61).order(ByteOrder.LITTLE_ENDIAN);
        data.position(50);
        // Bone count 1, then 15 bytes into the record, at offset 69, goes the bone's frame number.
        data.putInt(1).position(data.position() + 15);
        data.putInt(boneFrame).position(50 + 4 + 111);
        // Morph count 1 at offset 165, with its frame 15 bytes into the record, at offset 184.
        data.putInt(1).position(data.position() + 15);
        data.putInt(morphFrame).position(50 + 4 + 111 + 4 + 23);
        // The camera count is written as given, but only one record fits after it, so a count of 2
        // claims more than the file holds; the first record's frame comes right after the count.
        data.putInt(cameraCount).putInt(cameraFrame);
        return data.array();
    }

    static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    static void settle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due within that time, so
        // timed steps such as changing dance steps happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aTwoFingerTapPlaysTheDanceStepsEachForItsMotionsLengthThenAnIdleMotionFollows() throws Exception {
        // an MMD model and its dance groups (as the dance popup saves them): a 1 s dance with its camera and face
        // motions, then a 2 s one
        write(new File(MmdManager.getModelDir(), "Miku/Miku.pmx"), "Pmx ".getBytes());
        File motions = MmdManager.getMotionDir();
        // At thirty frames a second, bone frame 30 makes hop last 1 s, and spin's frame 60 makes
        // it 2 s.
        write(new File(motions, "hop.vmd"), vmd(30, 0, 0, 0));
        write(new File(motions, "spin.vmd"), vmd(60, 0, 0, 0));
        write(new File(motions, "hop_camera.vmd"), vmd(0, 0, 30, 1));
        write(new File(motions, "hop_face.vmd"), vmd(0, 30, 0, 0));
        // Both groups are selected, so the tap plays hop with its camera and face files and then
        // spin, which has neither.
        LauncherFlags.mmdPrefs().edit().putString("mmd_dance_groups_model/Miku/Miku.pmx", "["
            + "{\"name\":\"hop\",\"vmd\":\"hop\",\"cameraVmd\":\"hop_camera\",\"facialVmd\":\"hop_face\",\"selected\":true},"
            + "{\"name\":\"spin\",\"vmd\":\"spin\",\"selected\":true}]").commit();
        Launcher launcher = app.start();
        await(() -> WallpaperManager2.sInstance != null && WallpaperManager2.sInstance.launcher == launcher);
        // the model chosen on the Live2D screen, the wallpaper switched on, and back on the desktop
        LAppDelegate.getInstance().saveLastModelSelectionToPrefs("model/Miku/Miku.pmx", LAppDelegate.MODEL_TYPE_MMD);
        SettingsActivity settings = AppStart.openFromMenu(launcher, com.dahai.browser.R.id.settings, SettingsActivity.class);
        AppStart.idle();
        ((SettingsActivity.LauncherSettingsFragment) settings.getSupportFragmentManager()
            .findFragmentById(com.dahai.browser.R.id.content_frame)).live2dWallpaperPref.performClick();
        // Pausing and resuming the launcher brings it back to the desktop, where the wallpaper
        // that was switched on is set up.
        app.controller.pause().resume();
        await(() -> WallpaperManager2.sInstance.live2DView != null && WallpaperManager2.sInstance.live2DView.mmdView != null);
        MmdWallpaperView view = WallpaperManager2.sInstance.live2DView.mmdView;
        await(() -> view.manager.scene != null && view.manager.scene.modelLoaded && view.manager.scene.idleLoopActive);
        MmdModelLoader scene = view.manager.scene;
        String idle = new File(motions, "idle1/stand.vmd").getAbsolutePath();
        // Before any tap, the scene loops the stand motion from the idle1 folder.
        assertEquals(idle, scene.currentEngineMotion);

        WallpaperLayerTest.twoFingerTap(launcher);
        await(() -> scene.dancePlaying && scene.danceMotion.endsWith("hop.vmd") && scene.danceMotion.equals(scene.currentEngineMotion));
        assertTrue(scene.cameraVmdPath.endsWith("hop_camera.vmd"));
        assertTrue(scene.facialVmdPath.endsWith("hop_face.vmd"));
        // 600 ms into the 1 s hop it is still playing; another 600 ms, 1.2 s in all, passes its
        // end and spin takes over.
        settle(600);
        assertTrue(scene.dancePlaying && scene.danceMotion.endsWith("hop.vmd"));
        settle(600);
        await(() -> scene.danceMotion.endsWith("spin.vmd") && scene.danceMotion.equals(scene.currentEngineMotion));
        // Spin's group names no camera file, so the camera path is cleared rather than kept from
        // hop.
        assertNull(scene.cameraVmdPath);
        // After 1.5 s of spin's 2 s it is still playing; 800 ms more, 2.3 s in all, ends it, the
        // idle motion returns and no sequence is left.
        settle(1500);
        assertTrue(scene.dancePlaying && scene.danceMotion.endsWith("spin.vmd"));
        settle(800);
        await(() -> !scene.dancePlaying && idle.equals(scene.currentEngineMotion));
        assertNull(view.sequence);
    }

    /** A background build that runs out of memory is retried a while later, not handed on and on. */
    @Test
    public void aBuildOutOfMemoryRetriesTheLoadLaterInsteadOfLooping() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File pmx = new File(MmdManager.getModelDir(), "Miku/Miku.pmx");
        write(pmx, "Pmx ".getBytes());
        MmdManager manager = new MmdManager();
        manager.createSurfaceView(context);
        manager.setModel(pmx.getParent(), pmx.getName());
        MmdModelLoader scene = manager.scene;
        await(() -> scene.modelLoaded);

        // The loop runs at most ten main-thread tasks, so a handler that kept posting itself would
        // leave the looper busy and fail the isIdle check.
        scene.onBuildOutOfMemory(new OutOfMemoryError());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 10 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        // The model stays unloaded with its retry count at 2 and loads again only after the 1.5 s
        // delay, which raises the count to 3.
        assertFalse(scene.modelLoaded);
        assertEquals(2, scene.retryCount);
        settle(1500);
        await(() -> scene.modelLoaded);
        assertEquals(3, scene.retryCount);
    }

    @Test
    public void aMotionLastsToItsLastKeyframeAtThirtyFramesASecond() throws Exception {
        File file = new File(MmdManager.getMotionDir(), "m.vmd");
        write(file, vmd(45, 60, 90, 1));
        // The latest keyframe sets the length: camera frame 90 at 30 frames a second is 3000 ms.
        assertEquals(3000, MMDDancePopupView.vmdDurationMs(file));
        // a section cut short is not read: its frames do not count
        write(file, vmd(45, 60, 90, 2));
        // With two camera records claimed and only one present, the camera section is skipped, and
        // morph frame 60 gives 2000 ms.
        assertEquals(2000, MMDDancePopupView.vmdDurationMs(file));
        write(file, vmd(0, 0, 0, 0));
        // When every frame is 0 the result is -1, not a zero length.
        assertEquals(-1, MMDDancePopupView.vmdDurationMs(file));
    }
}
