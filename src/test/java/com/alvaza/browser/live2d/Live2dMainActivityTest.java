/*
 * Robolectric tests of the Live2D screen. Each test reaches it through openFromStart, which
 * follows the path a user takes from the launcher menu through settings and wallpaper settings,
 * building each next activity from the intent the one before it started. Helpers open the model
 * selector, hand a file to the import flow as the document picker's result, build zip archives and
 * read the status line. The tests click the screen's buttons and popups and then wait, through
 * await, for conditions on the launcher prefs, LAppDelegate's saved per-model settings,
 * LAppLive2DManager's model folders or the visible views. Counts such as three models depend on
 * the three bundled model folders that openFromStart waits for.
 */
package com.alvaza.browser.live2d;

import static com.alvaza.browser.AppStart.await;
import static com.alvaza.browser.AppStart.shownPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.AppStart;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.mmd.MMDDancePopupView;
import com.alvaza.browser.mmd.MMDModelPickerPopupView;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;
import com.android.launcher3.LauncherFlags;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Live2dMainActivityTest {
    @Rule
    public final AppStart app = new AppStart();

    /** From the start: menu → settings → wallpaper settings → choose, once the start has unpacked the bundled models. */
    static Live2dMainActivity openFromStart(AppStart app) {
        Launcher launcher = app.start();
        // Waits for all three bundled model folders, because the counts asserted later (3 listed,
        // 2 after a delete, 4 after an unpack) start from these.
        await(() -> LAppLive2DManager.isModelDirExisting("hqxy11110") && LAppLive2DManager.isModelDirExisting("Hiyori")
            && LAppLive2DManager.isModelDirExisting("chiaki_kitty"));
        launcher.menuButton.performClick();
        AppStart.idle();
        ((com.alvaza.browser.web.dialog.SettingBottomPopup) launcher.settingPopup).settingsView.performClick();
        AppStart.idle();
        // Robolectric records activity starts without running them, so each step takes the started
        // intent and builds the next activity from it; setup() takes that activity through create,
        // start and resume.
        Intent settingsIntent = shadowOf(launcher).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        AppStart.idle();
        SettingsActivity.LauncherSettingsFragment fragment = (SettingsActivity.LauncherSettingsFragment)
            settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Preference wallpaper = fragment.findPreference("wallpaper_settings");
        wallpaper.performClick();
        Intent wallpaperIntent = shadowOf(settings).getNextStartedActivity();
        // Checking the target first makes a wrong preference fail here rather than when the
        // activity is built.
        assertEquals(WallpaperSettingsActivity.class.getName(), wallpaperIntent.getComponent().getClassName());
        WallpaperSettingsActivity wallpaperSettings = Robolectric.buildActivity(WallpaperSettingsActivity.class, wallpaperIntent).setup().get();
        wallpaperSettings.findViewById(R.id.wallpaper_settings_choose).performClick();
        Intent live2dIntent = shadowOf(wallpaperSettings).getNextStartedActivity();
        Live2dMainActivity act = Robolectric.buildActivity(Live2dMainActivity.class, live2dIntent).setup().get();
        // The screen is returned only once a first model has loaded, so the tests can read the
        // current model at once.
        await(() -> act.getLive2DManager().getModel(0) != null);
        return act;
    }

    static String lastModel() {
        // The null default makes every equals check against lastModel() fail until a model name
        // has been saved.
        return LauncherFlags.getPrefs().getString("live2d_last_model_name", null);
    }

    public static Live2dModelSelectorPopupView openSelector(Live2dMainActivity act) {
        act.findViewById(R.id.live2d_btn_models).performClick();
        // The popup is looked up again after the wait, because await keeps no result from its
        // condition.
        await(() -> shownPopup(act, Live2dModelSelectorPopupView.class) != null);
        return shownPopup(act, Live2dModelSelectorPopupView.class);
    }

    @Test
    public void modelListShowsTheBundledModels() {
        Live2dMainActivity act = openFromStart(app);
        Live2dModelSelectorPopupView selector = openSelector(act);
        RecyclerView list = selector.findViewById(R.id.rv);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(act.getString(R.string.live2d_model_count_format, 3), ((TextView) selector.findViewById(R.id.live2d_model_selector_count)).getText().toString());
    }

    @Test
    public void pickingAModelMakesItTheLastModel() {
        Live2dMainActivity act = openFromStart(app);
        // Picks a model that is not the current one, so the click is a change: if Hiyori is shown,
        // chiaki_kitty is picked, otherwise Hiyori.
        String other = "Hiyori".equals(act.getCurrentModelDirName()) ? "chiaki_kitty" : "Hiyori";
        Live2dModelSelectorPopupView selector = openSelector(act);
        RecyclerView list = selector.findViewById(R.id.rv);
        // Only rows attached to the RecyclerView are searched, and the row whose name label
        // matches is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (other.equals(((TextView) row.findViewById(R.id.live2d_model_name)).getText().toString())) row.performClick();
        }
        await(() -> other.equals(lastModel()) && other.equals(act.getCurrentModelDirName()));
        // The name label is formatted from the model's folder name and "V3+".
        assertEquals(act.getString(R.string.live2d_type_label, other, "V3+"), ((TextView) act.findViewById(R.id.live2d_model_name)).getText().toString());
    }

    /** Selector → add → "Import from zip", and the documents hand back file. */
    static void importFromDocuments(Live2dMainActivity act, File file) {
        Live2dModelSelectorPopupView selector = openSelector(act);
        selector.findViewById(R.id.live2d_add_button).performClick();
        AppStart.idle();
        // The first entry of the attach list is the zip import that the helper's comment names.
        RecyclerView items = shownPopup(act, AttachListPopupView.class).findViewById(R.id.recyclerView);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.idle();
        ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
        // The start of this screen itself is listed first.
        while (!Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction())) picker = shadowOf(act).getNextStartedActivityForResult();
        // The file's Uri is delivered as a successful result for the open-document request, as the
        // document picker would return it.
        shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File zip(File dir, String name, String... entries) throws Exception {
        File zip = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments come in pairs of entry name and content, so ("a.txt", "hi") writes one
            // entry; an odd count makes entries[i + 1] throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // getBytes() uses the platform's default charset.
                out.write(entries[i + 1].getBytes());
            }
        }
        return zip;
    }

    static String status(Live2dMainActivity act) {
        return ((TextView) act.findViewById(R.id.live2d_status_text)).getText().toString();
    }

    @Test
    public void aZipImportedFromTheDocumentsBecomesAModel() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        // The archive holds a model3.json whose Moc reference names the second entry, and a moc3
        // file that starts with "MOC3" followed by 60 zero characters.
        importFromDocuments(act, zip(act.getCacheDir(), "Mao.zip",
            "Mao.model3.json", "{\"Version\":3,\"FileReferences\":{\"Moc\":\"Mao.moc3\",\"Textures\":[]}}",
            "Mao.moc3", "MOC3" + new String(new char[60])));
        // The model takes its folder name from the archive name, Mao.zip giving Mao, and becomes
        // both the shown model and the last model.
        await(() -> "Mao".equals(act.getCurrentModelDirName()) && "Mao".equals(lastModel()));
        assertTrue(LAppLive2DManager.isV3ModelDir("Mao"));
        // The imported model goes to the front of the saved order, at index 0.
        assertEquals(0, LAppDelegate.getModelOrderFromPrefs().indexOf("Mao"));
    }

    /** The import's error paths: an archive without a model imports none, a file that is no archive is refused. */
    @Test
    public void archivesWithoutAModelAndOtherFilesImportNothing() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        importFromDocuments(act, zip(act.getCacheDir(), "notes.zip", "readme.txt", "no model here"));
        // An archive with no model still ends in the done message, with a count of 0.
        await(() -> act.getString(R.string.live2d_import_done, 0).equals(status(act)));
        File text = new File(act.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "text".getBytes());
        importFromDocuments(act, text);
        // A file that is not an archive gives the unsupported message with its file name, inside
        // the failed message.
        await(() -> act.getString(R.string.live2d_import_failed, act.getString(R.string.live2d_import_unsupported, "notes.txt")).equals(status(act)));
        // Neither import adds a folder, so the count stays at the three bundled models.
        assertEquals(3, act.getLive2DManager().getModelDirCount());
    }

    @Test
    public void aMotionOfTheShownModelPlays() {
        Live2dMainActivity act = openFromStart(app);
        act.findViewById(R.id.live2d_btn_motion).performClick();
        ViewGroup rows = act.findViewById(R.id.live2d_item_list);
        // The motion list is expected to hold two rows, with the TapBody motion at index 1.
        await(() -> rows.getChildCount() == 2);
        assertEquals("TapBody", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        TextView status = act.findViewById(R.id.live2d_status_text);
        await(() -> act.getString(R.string.live2d_motion_playing, "TapBody").equals(status.getText().toString()));
    }

    @Test
    public void aScreenshotIsSavedAsAPicture() {
        Live2dMainActivity act = openFromStart(app);
        act.findViewById(R.id.live2d_btn_screenshot).performClick();
        TextView status = act.findViewById(R.id.live2d_status_text);
        // The status ending in ".png" marks that the save has finished and reports the saved path.
        await(() -> status.getText().toString().endsWith(".png"));
        // The picture is written to the app's external Pictures directory, which must then hold
        // exactly one non-empty file.
        File[] shots = act.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertEquals(act.getString(R.string.live2d_screenshot_saved, shots[0].getAbsolutePath()), status.getText().toString());
    }

    @Test
    public void anMmdModelIsPickedAndItsDanceStartsAndStops() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        File pmx = new File(MmdManager.getModelDir(), "Miku/Miku.pmx");
        pmx.getParentFile().mkdirs();
        // Only the existence of these files matters: one .pmx in its own model folder, and one
        // .vmd named dance1 in the motion folder.
        Files.write(pmx.toPath(), new byte[]{'P', 'm', 'x', ' '});
        Files.write(new File(MmdManager.getMotionDir(), "dance1.vmd").toPath(), new byte[128]);
        act.findViewById(R.id.live2d_btn_mmd).performClick();
        await(() -> shownPopup(act, MMDModelPickerPopupView.class) != null);
        ViewGroup rows = shownPopup(act, MMDModelPickerPopupView.class).findViewById(R.id.mmd_picker_list);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        await(() -> act.activeModelType == LAppDelegate.MODEL_TYPE_MMD && "model/Miku/Miku.pmx".equals(lastModel()));

        act.findViewById(R.id.live2d_btn_dance).performClick();
        await(() -> shownPopup(act, MMDDancePopupView.class) != null);
        // The dance-group key is "mmd_dance_groups_" followed by the model path; the one selected
        // group names dance1, the .vmd file name without its extension.
        LauncherFlags.mmdPrefs().edit().putString("mmd_dance_groups_model/Miku/Miku.pmx",
            "[{\"name\":\"g\",\"vmd\":\"dance1\",\"selected\":true}]").commit();
        TextView dance = act.findViewById(R.id.live2d_btn_play_dance);
        dance.performClick();
        // The play button's text shows state: it reads stop while a dance plays and start again
        // once it ends.
        await(() -> act.getString(R.string.live2d_btn_dance_stop).equals(dance.getText().toString()));
        dance.performClick();
        await(() -> act.getString(R.string.live2d_btn_dance_start).equals(dance.getText().toString()));
    }

    @Test
    public void aPickedMmdModelStaysTheLastModelWhenTheScreenOpensAgain() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        File pmx = new File(MmdManager.getModelDir(), "Miku/Miku.pmx");
        pmx.getParentFile().mkdirs();
        Files.write(pmx.toPath(), new byte[]{'P', 'm', 'x', ' '});
        // The MMD choice is saved directly; a second screen built from the same intent must then
        // keep it as the last model and not replace it.
        LAppDelegate.getActivityInstance().saveLastModelSelectionToPrefs("model/Miku/Miku.pmx", LAppDelegate.MODEL_TYPE_MMD);
        Robolectric.buildActivity(Live2dMainActivity.class, act.getIntent()).setup();
        AppStart.idle();
        assertEquals("model/Miku/Miku.pmx", lastModel());
    }

    @Test
    public void theControlsMoveAndScaleTheModelAndResetPutsItBack() {
        Live2dMainActivity act = openFromStart(app);
        String dirName = act.getCurrentModelDirName();
        LAppDelegate delegate = LAppDelegate.getActivityInstance();
        // Right and down each add 40 to the saved offset, and zoom in multiplies the scale by 1.1,
        // giving (40, 40) and DEFAULT_CANVAS_SCALE × 1.1.
        act.findViewById(R.id.live2d_btn_right).performClick();
        act.findViewById(R.id.live2d_btn_down).performClick();
        act.findViewById(R.id.live2d_btn_zoom_in).performClick();
        LAppDelegate.TransformState moved = delegate.loadTransformStateForModelDirName(dirName);
        assertEquals(40f, moved.translateX, 0f);
        assertEquals(40f, moved.translateY, 0f);
        assertEquals(LAppDelegate.DEFAULT_CANVAS_SCALE * 1.1f, moved.scale, 1e-4f);
        // Reset brings the saved offset back to 0 and the scale back to exactly
        // DEFAULT_CANVAS_SCALE.
        act.findViewById(R.id.live2d_btn_reset).performClick();
        LAppDelegate.TransformState reset = delegate.loadTransformStateForModelDirName(dirName);
        assertEquals(0f, reset.translateX, 0f);
        assertEquals(LAppDelegate.DEFAULT_CANVAS_SCALE, reset.scale, 0f);
    }

    @Test
    public void typedWordsShowAsSubtitleAndAreSpoken() {
        Live2dMainActivity act = openFromStart(app);
        ((TextView) act.findViewById(R.id.live2d_speech_text)).setText("Hello there");
        act.findViewById(R.id.live2d_btn_speak).performClick();
        TextView subtitle = act.findViewById(R.id.live2d_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Hello there", subtitle.getText().toString());
        // the engine is ready only once it has called back
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hello there", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void anExpressionOfTheShownModelIsSetAndKept() {
        Live2dMainActivity act = openFromStart(app);
        String dirName = act.getCurrentModelDirName();
        act.findViewById(R.id.live2d_btn_expression).performClick();
        ViewGroup rows = act.findViewById(R.id.live2d_item_list);
        // The shown model has a single expression, Smile, in the only row.
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        await(() -> "Smile".equals(LAppDelegate.getCurrentExpressionFromPrefs(dirName)));
        assertEquals("Smile", act.getLive2DManager().getModel(0).getCurrentExpressionName());
    }

    @Test
    public void renamingTheModelMovesItsFolder() {
        Live2dMainActivity act = openFromStart(app);
        String dirName = act.getCurrentModelDirName();
        // Per-model settings that differ from the defaults are saved first, so the rename can be
        // checked to move them to the new name.
        LAppDelegate.saveCurrentExpressionToPrefs(dirName, "Smile");
        LAppDelegate.saveWatermarkRemovalToPrefs(dirName, false);
        act.findViewById(R.id.live2d_action_rename).performClick();
        AppStart.idle();
        ConfirmPopupView dialog = shownPopup(act, ConfirmPopupView.class);
        // The new name is typed into the confirm popup's input before it is confirmed.
        dialog.getInputEditText().setText("Renamed");
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> "Renamed".equals(act.getCurrentModelDirName()) && "Renamed".equals(lastModel()));
        assertFalse(new File(LAppLive2DManager.getLive2dDir(), dirName).exists());
        assertTrue(LAppLive2DManager.isV3ModelDir("Renamed"));
        // its settings moved with it
        assertEquals("Smile", LAppDelegate.getCurrentExpressionFromPrefs("Renamed"));
        assertFalse(LAppDelegate.isWatermarkRemovalEnabledFromPrefs("Renamed"));
    }

    @Test
    public void deletingTheShownModelShowsAnother() {
        Live2dMainActivity act = openFromStart(app);
        String dirName = act.getCurrentModelDirName();
        act.findViewById(R.id.live2d_action_delete).performClick();
        AppStart.idle();
        shownPopup(act, ConfirmPopupView.class).findViewById(R.id.tv_confirm).performClick();
        // Waits until the old folder is gone and a different model, not null, is shown.
        await(() -> !new File(LAppLive2DManager.getLive2dDir(), dirName).exists() && act.getCurrentModelDirName() != null
            && !dirName.equals(act.getCurrentModelDirName()));
        // One of the three bundled models was deleted, leaving 2.
        assertEquals(2, act.getLive2DManager().getModelDirCount());
    }

    /** A v2 model outside the saved order is current: the actions row still deletes it. */
    @Test
    public void deletingAV2ModelOutsideTheSavedOrderRemovesItsFolder() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        // A folder holding a .model.json file rather than a .model3.json is treated as a v2 model.
        File json = new File(LAppLive2DManager.getLive2dModelDir("Old"), "Old.model.json");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), "{}".getBytes());
        // The model is switched to directly because "Old" was never added to the saved order, so
        // the selector cannot reach it.
        act.switchToModelDirName("Old");
        act.findViewById(R.id.live2d_action_delete).performClick();
        AppStart.idle();
        shownPopup(act, ConfirmPopupView.class).findViewById(R.id.tv_confirm).performClick();
        await(() -> !json.getParentFile().exists());
    }

    @Test
    public void aSharedScreenshotGoesToTheShareSheet() {
        Live2dMainActivity act = openFromStart(app);
        act.findViewById(R.id.live2d_btn_share).performClick();
        // peek leaves the intent in place so that it can be taken below once it turns out to be
        // the chooser.
        await(() -> {
            Intent next = shadowOf(act).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Previous and Next walk the models in the saved order. */
    @Test
    public void nextAndPreviousFollowTheSavedOrder() {
        // The last model and the saved order are written before the screen opens, so the screen
        // starts on hqxy11110.
        LauncherFlags.getPrefs().edit().putString("live2d_last_model_name", "hqxy11110").putInt("live2d_last_model_type", 3).commit();
        LAppDelegate.saveModelOrderToPrefs(java.util.Arrays.asList("hqxy11110", "Hiyori", "chiaki_kitty"));
        Live2dMainActivity act = openFromStart(app);
        await(() -> "hqxy11110".equals(act.getCurrentModelDirName()));
        // Next moves forward, hqxy11110 → Hiyori; Previous goes back, and from the first model it
        // wraps to the last, hqxy11110 → chiaki_kitty.
        act.findViewById(R.id.live2d_btn_next).performClick();
        await(() -> "Hiyori".equals(act.getCurrentModelDirName()));
        act.findViewById(R.id.live2d_btn_prev).performClick();
        await(() -> "hqxy11110".equals(act.getCurrentModelDirName()));
        act.findViewById(R.id.live2d_btn_prev).performClick();
        await(() -> "chiaki_kitty".equals(act.getCurrentModelDirName()));
    }

    /** In the list a long press on the first model and a move onto the second swaps the two in the saved order. */
    @Test
    public void aLongPressAndMoveDragsAModelToTheNextPlace() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        // With every thumbnail there, no thumbnail run switches models and refreshes the list under the finger.
        for (String dirName : new String[] {"hqxy11110", "Hiyori", "chiaki_kitty"}) {
            // createNewFile returns true only when the file was not there before, so each
            // thumbnail must be new.
            assertTrue(LAppLive2DManager.getModelThumbnailFile(dirName).createNewFile());
        }
        RecyclerView rv = openSelector(act).findViewById(R.id.rv);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View first = rv.getChildAt(0);
        View second = rv.getChildAt(1);
        // The drag assumes a horizontal list, with the second item starting at or after the first
        // one's right edge.
        assertTrue(first.getWidth() > 0 && second.getLeft() >= first.getRight());
        java.util.List<String> names = new java.util.ArrayList<>();
        // The names are taken as shown, so the expected order is the shown order with its first
        // two names swapped.
        for (int i = 0; i < 3; i++) names.add(((TextView) rv.getChildAt(i).findViewById(R.id.live2d_model_name)).getText().toString());
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The drag ends three quarters of the way into the second item, past its middle.
        float toX = second.getLeft() + second.getWidth() * 3 / 4f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for the long-press timeout plus 100 ms starts the drag before any move is sent.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The move goes in four equal steps, each a quarter of the distance, with 20 ms of idling
        // after each so the drag handles every step.
        for (int i = 1; i <= 4; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        AppStart.idle();
        java.util.Collections.swap(names, 0, 1);
        assertEquals(names, LAppDelegate.getModelOrderFromPrefs());
    }

    @Test
    public void theCarouselListsTheModelsAndKeepsItsDoubleTapSetting() {
        Live2dMainActivity act = openFromStart(app);
        // The setting is read first, so the test passes whichever value it starts with.
        boolean before = Live2dCarousel.isDoubleTapEnabled();
        act.findViewById(R.id.live2d_btn_carousel).performClick();
        await(() -> shownPopup(act, Live2dCarouselPopupView.class) != null);
        Live2dCarouselPopupView carousel = shownPopup(act, Live2dCarouselPopupView.class);
        assertEquals(3, ((RecyclerView) carousel.findViewById(R.id.rv)).getAdapter().getItemCount());
        carousel.findViewById(R.id.live2d_carousel_double_tap).performClick();
        assertEquals(!before, Live2dCarousel.isDoubleTapEnabled());
    }

    @Test
    public void theWatermarkChoiceIsSavedAndShownOnItsButton() {
        Live2dMainActivity act = openFromStart(app);
        String dirName = act.getCurrentModelDirName();
        act.findViewById(R.id.live2d_btn_watermark).performClick();
        await(() -> shownPopup(act, Live2dWatermarkPopupView.class) != null);
        Live2dWatermarkPopupView watermark = shownPopup(act, Live2dWatermarkPopupView.class);
        ((android.widget.CheckBox) watermark.findViewById(R.id.live2d_watermark_auto_check)).setChecked(true);
        RecyclerView rows = watermark.findViewById(R.id.live2d_watermark_rv);
        rows.getChildAt(0).performClick();
        watermark.findViewById(R.id.live2d_watermark_confirm).performClick();
        assertTrue(LAppDelegate.isWatermarkRemovalEnabledFromPrefs(dirName));
        assertEquals(java.util.Collections.singleton("Smile"), LAppDelegate.getWatermarkExpressionNamesFromPrefs(dirName));
        await(() -> act.findViewById(R.id.live2d_btn_watermark).isSelected());
    }

    @Test
    public void theModelIsExportedAsAZip() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        String dirName = act.getCurrentModelDirName();
        act.findViewById(R.id.live2d_action_export).performClick();
        ShadowActivity.IntentForResult target = shadowOf(act).getNextStartedActivityForResult();
        while (!Intent.ACTION_CREATE_DOCUMENT.equals(target.intent.getAction())) target = shadowOf(act).getNextStartedActivityForResult();
        File out = new File(act.getCacheDir(), "export.zip");
        // Returning a file Uri as the created document makes the export write the zip to that
        // file.
        shadowOf(act).receiveResult(target.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // Completion is shown as a toast naming the exported folder.
        await(() -> act.getString(R.string.live2d_export_done, dirName).equals(ShadowToast.getTextOfLatestToast()));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(out)) {
            // Files are stored under the model's folder name, as <folder>/<folder>.model3.json.
            assertNotNull(zip.getEntry(dirName + "/" + dirName + ".model3.json"));
        }
    }

    /** A model the launcher unpacks (LauncherActionTask 5) closes the open list and the screen reads its models again. */
    @Test
    public void aModelUnpackedByTheLauncherRefreshesTheOpenScreen() throws Exception {
        Live2dMainActivity act = openFromStart(app);
        Live2dModelSelectorPopupView selector = openSelector(act);
        // The bundled Hiyori archive is unpacked under a new name, so the folder count rises from
        // 3 to 4 and the open selector is expected to close.
        Launcher.unzipModel(act.getAssets().open("live2d/Hiyori.zip"), "Extra");
        await(() -> !selector.isShow() && act.getLive2DManager().getModelDirCount() == 4);
    }
}
