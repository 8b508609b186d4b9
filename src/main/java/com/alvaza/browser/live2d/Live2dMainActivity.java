/*
 * Shows one model full-screen, either a Live2D model drawn by a GLSurfaceView through an
 * LAppDelegate or an MMD model on a second surface added on first use, and routes every button,
 * popup and picked document through small dispatcher objects back into the static methods of this
 * class. Work is split over three threads: scene and model changes are queued on the GL surface,
 * folder copies, zips, downloads and PNG writes run on a two-thread executor, and views are
 * touched on the UI thread. activeModelType decides which surface is visible and which path a
 * control or touch takes. State that crosses threads lives in instance fields: listItems and
 * tempFiles are locked on themselves, and the watermark fields are written on the GL thread before
 * the UI step that reads them is posted. thumbnailGenerationSeq is a generation counter that any
 * popup dismissal or onDestroy bumps to stop a running thumbnail chain.
 */
package com.alvaza.browser.live2d;

import app.launcher.callback.LiveDisplayTask;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.k_2;
import androidx.documentfile.provider.DocumentFile;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.live2d.framework.CubismModelSettingJson;
import com.alvaza.browser.mmd.MMDDancePopupView;
import com.alvaza.browser.mmd.MMDModelPickerPopupView;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.MmdModelLoader;
import com.alvaza.browser.mmd.MmdWallpaperView;
import com.alvaza.browser.mmd.PmxFiles;
import com.alvaza.mmd.CoreLogic;
import com.dahai.browser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.activity.BaseActivity;
import app.files.DanceGroupStore;
import app.files.FileUtils;
import app.files.SurfaceThreadFactory;
import app.files.TaskRunnable;
import app.files.ThreadUtils;
import app.io.StreamUtils;
import app.launcher.callback.LaunchTask;
import app.launcher2.ActivityHolder;
import app.launcher2.ItemComparator;
import app.popup.PopupInfo;
import app.wallpaper.BackgroundUpdateTask;
import app.popup.anim.ConfirmListener;
import app.popup.anim.PopupListener;

/**
 * Live2D screen: the current model full-screen on the activity's delegate, with the model, carousel, watermark and
 * MMD popups. Its jobs run through the tree's one-purpose dispatchers (ActivityStepRunnable, ActivityTextTask, …),
 * whose targets are the static members below; the GL work is queued on the surface, file work on the executor.
 */
public class Live2dMainActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult: onActivityResult stores the code in lastRequest
     * and handleUri switches on it, so each value must stay distinct; REQUEST_BACKGROUND reaches
     * handleUri's default branch.
     */
    private static final int REQUEST_EXPORT_ZIP = 1;
    private static final int REQUEST_IMPORT_ZIP = 2;
    private static final int REQUEST_IMPORT_DIR = 3;
    private static final int REQUEST_BACKGROUND = 4;
    /** Time a freshly switched model gets to load and settle before its frame is captured. */
    private static final long CAPTURE_DELAY_MS = 1200L;
    /**
     * Values of listKind, which tells what the side panel lists, so a second press of the same
     * button hides the panel instead of filling it again.
     */
    private static final int LIST_MOTIONS = 0;
    private static final int LIST_EXPRESSIONS = 1;
    /** What a screenshot is for: saved to the pictures folder or shared. */
    private static final int SHOT_SAVE = 0;
    /**
     * takeScreenshot picks the target file by this value and captureScreenshot picks the PixelCopy
     * listener by it.
     */
    private static final int SHOT_SHARE = 1;
    /**
     * Pixels a v3 model moves per arrow press; for an MMD model only the sign of this step is
     * used, and applyCoreLogic moves by a fixed 0.1 instead.
     */
    private static final int MOVE_STEP_PX = 40;
    /**
     * Zoom factor per press: zoom in multiplies the scale by 1.1 and zoom out divides by 1.1, so
     * 1.0 → 1.1 → 1.0 up to float rounding; a v3 result is then clamped by transform.
     */
    private static final float SCALE_STEP = 1.1f;
    /**
     * An id's position in each array becomes the index given to its listener, so reordering an
     * array changes which numbered handler the view triggers.
     */
    private static final int[] BUTTON_IDS = {R.id.live2d_btn_models, R.id.live2d_btn_motion, R.id.live2d_btn_expression,
        R.id.live2d_btn_screenshot, R.id.live2d_btn_mmd, R.id.live2d_btn_dance};
    private static final int[] VIEW_IDS = {R.id.live2d_btn_carousel, R.id.live2d_btn_watermark, R.id.live2d_btn_reset,
        R.id.live2d_btn_share, R.id.live2d_btn_play_dance, R.id.live2d_btn_background, R.id.live2d_btn_sound};
    /**
     * Order matches onControlClick0..5 and the option passed on to transform and applyCoreLogic:
     * left, right, up, down, zoom in, zoom out.
     */
    private static final int[] CONTROL_IDS = {R.id.live2d_btn_left, R.id.live2d_btn_right, R.id.live2d_btn_up,
        R.id.live2d_btn_down, R.id.live2d_btn_zoom_in, R.id.live2d_btn_zoom_out};
    /**
     * Order matches onSelectorClick0..3: previous, next, play all motions once, loop.
     */
    private static final int[] SELECTOR_IDS = {R.id.live2d_btn_prev, R.id.live2d_btn_next, R.id.live2d_btn_play_all, R.id.live2d_btn_loop};
    /**
     * The position here is the position argument of handleActionClick: 0 rename, 1 copy, 2 share,
     * 3 delete, anything else export.
     */
    private static final int[] ACTION_IDS = {R.id.live2d_action_rename, R.id.live2d_action_copy, R.id.live2d_action_share,
        R.id.live2d_action_delete, R.id.live2d_action_export};

    /** The screen's file jobs (imports, exports, copies, screenshots), on threads that createThread names. */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new SurfaceThreadFactory(2));

    /**
     * Static handle for calls from outside such as refreshModel and onDelegateReady; set in
     * onCreate and cleared in onDestroy only while it still points at this activity, so a newer
     * screen is not cleared by an older one closing.
     */
    public static Live2dMainActivity instance;

    /**
     * Set to null in onDestroy; paths that may run after destruction check it and return instead
     * of queuing GL work.
     */
    public GLSurfaceView glSurfaceView;
    /**
     * Shown while the model is moved or scaled and hidden 800 ms after the last press.
     */
    public View canvasBorderView;
    /**
     * Which model kind is on screen: it decides surface visibility, where getCurrentModelDirName
     * reads the name, and whether touches and controls reach the GL delegate or the MMD engine.
     */
    public int activeModelType = LAppDelegate.MODEL_TYPE_MODEL3;
    /**
     * A thumbnail chain carries the value it started with and runModelListTask0 stops once the
     * field differs, so any increment cancels the chain between two items.
     */
    public int thumbnailGenerationSeq;
    /**
     * Obtained from LAppDelegate.useActivityInstance in onCreate and kept for the activity's life;
     * onStart calls useActivityInstance again without storing the result.
     */
    private LAppDelegate delegate;
    private TextView modelNameView;
    private TextView importingView;
    private TextView statusView;
    private TextView subtitleView;
    private View loadingView;
    private View listPanel;
    private LinearLayout itemList;
    private EditText speechText;
    private TextView danceButton;
    private View watermarkButton;
    private final Live2dTwoFingerTapDetector twoFingerTap = new Live2dTwoFingerTapDetector();
    /**
     * Read only while activeModelType is MODEL2; a v2 model is named and remembered here but never
     * drawn.
     */
    private String currentModel2DirName;
    /**
     * The picked .pmx file name with its last four characters (the extension) cut off, set by
     * loadMmdModel.
     */
    private String currentMmdModelName;
    /** The picked MMD model's key (its path under the MMD folder), which also keys its dance groups. */
    private String mmdKey;
    private MmdManager mmdManager;
    /**
     * The folder waiting for the create-document result; onPathChosen exports it and clears it.
     */
    private String pendingExportDirName;
    /**
     * Written just before the picked uri is handled, so handleUri knows which request the uri
     * answers.
     */
    private int lastRequest;
    /**
     * Built lazily by quickSwitchOrder and dropped after any change of folders or saved order;
     * onModelsLoaded also sets it for the length of one sort, because compareModelItems reads it.
     */
    private List<String> modelOrderCache;
    /**
     * Written together with listItems in fillList and read when a panel row is clicked, so the row
     * plays a motion or sets an expression according to the list on show.
     */
    private int listKind;
    /**
     * Filled on the GL thread and read on the UI thread; both sides take the list's own lock.
     */
    private final ArrayList<String> listItems = new ArrayList<>();
    /**
     * Flipped on each loop button press; the new value decides whether the loop is started or
     * stopped on the GL thread.
     */
    private boolean motionLoopOn;
    /**
     * Created by the first speak request and shut down in onDestroy.
     */
    private TextToSpeech speech;
    /**
     * Cache files made for imported documents, shared zips and shared screenshots; UI and executor
     * threads add to it under its own lock, and onDestroy deletes a snapshot of it on the
     * executor.
     */
    private final ArrayList<File> tempFiles = new ArrayList<>();
    /**
     * Every popup opened through bindPopup, kept so labels and model lists can be pushed to those
     * still showing; only dismissPopups empties it.
     */
    private final ArrayList<BasePopupView> popups = new ArrayList<>();
    // Gathered on the GL thread for the watermark popup
    private List<String> watermarkNames;
    private Set<String> watermarkKeywordNames;
    private String watermarkCurrent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.live2d_main_activity);
        // Makes this activity's delegate the current one; the launcher may make its own current
        // later, which onStart undoes before the delegate starts.
        delegate = LAppDelegate.useActivityInstance();
        glSurfaceView = new GLSurfaceView(this);
        // A GLSurfaceView needs its EGL client version set before setRenderer; version 2 selects
        // an OpenGL ES 2.0 context.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLRenderer(delegate));
        ((ViewGroup) findViewById(R.id.live2d_gl_container)).addView(glSurfaceView, 0);
        canvasBorderView = findViewById(R.id.live2d_canvas_border);
        modelNameView = findViewById(R.id.live2d_model_name);
        importingView = findViewById(R.id.live2d_importing_name);
        statusView = findViewById(R.id.live2d_status_text);
        subtitleView = findViewById(R.id.live2d_subtitle);
        loadingView = findViewById(R.id.live2d_loading);
        listPanel = findViewById(R.id.live2d_list_panel);
        itemList = findViewById(R.id.live2d_item_list);
        speechText = findViewById(R.id.live2d_speech_text);
        danceButton = findViewById(R.id.live2d_btn_play_dance);
        watermarkButton = findViewById(R.id.live2d_btn_watermark);
        // The loop index becomes the listener's index, which picks the numbered handler for that
        // view.
        for (int i = 0; i < BUTTON_IDS.length; i++) findViewById(BUTTON_IDS[i]).setOnClickListener(new ActivityButtonClickListener(this, i));
        for (int i = 0; i < VIEW_IDS.length; i++) findViewById(VIEW_IDS[i]).setOnClickListener(new ActivityClickListener(this, i));
        for (int i = 0; i < CONTROL_IDS.length; i++) findViewById(CONTROL_IDS[i]).setOnClickListener(new ActivityControlClickListener(this, i));
        for (int i = 0; i < SELECTOR_IDS.length; i++) findViewById(SELECTOR_IDS[i]).setOnClickListener(new ModelSelectorClickListener(i, this));
        for (int i = 0; i < ACTION_IDS.length; i++) findViewById(ACTION_IDS[i]).setOnClickListener(new ActionClickListener(i, 0, this));
        // The listener holds the EditText itself and reads it when pressed, so the words typed at
        // that moment are spoken.
        findViewById(R.id.live2d_btn_speak).setOnClickListener(new AdapterTextClickListener(this, 1, speechText));
        // ActivityMiscRunnable 2 hides the view it holds (runViewTask); hideImportingModelName
        // uses the same kind for the importing label.
        borderHider = new ActivityMiscRunnable(2, canvasBorderView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The launcher may have made its own delegate current meanwhile.
        LAppDelegate.useActivityInstance();
        // Starts the delegate with this activity after it has been made current again above.
        delegate.onStart(this);
        getLive2DManager().setOnWatermarkStateChangedListener(new ActivityModelCallbacks(this));
        // Posted to the main thread rather than run here; onDelegateReady checks that this screen
        // and its delegate are still current when it runs.
        ThreadUtils.runOnMainThread(new k_2(12, delegate));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the GL surface and the delegate together (applyDelegateState), which returns
        // early once the surface is gone.
        new LiveDisplayTask(delegate, true, this, 1).run();
    }

    @Override
    protected void onPause() {
        // The surface and delegate pause first; for a v3 model the canvas transform is then saved
        // on the GL thread by a queued runDelegateTask.
        new LiveDisplayTask(delegate, false, this, 1).run();
        if (activeModelType == LAppDelegate.MODEL_TYPE_MODEL3) glSurfaceView.queueEvent(new ActivityMiscRunnable(1, delegate));
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Bumping the sequence stops any running thumbnail chain before the surface and delegate
        // go away.
        thumbnailGenerationSeq++;
        new ActivityActionTask(9, this).run();
        // The delegate's onStop tears it down and releases the activity instance, so it runs once, here.
        delegate.onStop();
        // The MMD manager and its scene exist only if an MMD model was ever loaded on this screen.
        if (mmdManager != null && mmdManager.scene != null) mmdManager.scene.dispose();
        if (speech != null) speech.shutdown();
        ArrayList<File> files;
        // Copying under the lock gives the executor a fixed list while other threads may still add
        // to tempFiles.
        synchronized (tempFiles) {
            files = new ArrayList<>(tempFiles);
        }
        // Deletion runs on the executor so file work stays off the UI thread; files added after
        // the snapshot are not in it.
        executor.execute(new ActivityMiscRunnable(3, files));
        if (instance == this) instance = null;
        // Late callbacks that check glSurfaceView now return instead of queuing GL work.
        glSurfaceView = null;
        super.onDestroy();
    }

    /** Touches that no control takes reach the model: a two-finger tap shows the next expression, the rest drags and taps. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MMD and v2 models take no touches here; the event goes to the base class.
        if (glSurfaceView == null || activeModelType != LAppDelegate.MODEL_TYPE_MODEL3) return super.onTouchEvent(event);
        // The detector sees every event first; when it reports a two-finger tap, this event does
        // not also drag the model.
        if (twoFingerTap.onTouchEvent(event)) {
            glSurfaceView.queueEvent(new ActivityActionRunnable2(-1, delegate));
            return true;
        }
        // Any other event with more than one finger is consumed without effect, so a second finger
        // never moves the model.
        if (event.getPointerCount() > 1) return true;
        // Coordinates and action are copied into locals before queuing, since the MotionEvent may
        // be reused once this method returns and the GL thread runs the lambda later.
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        // Only DOWN, MOVE and UP reach the delegate; CANCEL and other actions are dropped.
        glSurfaceView.queueEvent(() -> {
            if (action == MotionEvent.ACTION_DOWN) delegate.onTouchBegan(x, y);
            else if (action == MotionEvent.ACTION_MOVE) delegate.onTouchMoved(x, y);
            else if (action == MotionEvent.ACTION_UP) delegate.onTouchEnd(x, y);
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        // A cancelled picker or a result without a uri leaves lastRequest unchanged and does
        // nothing.
        if (resultCode != RESULT_OK || uri == null) return;
        lastRequest = requestCode;
        // ActivityUriRunnable 1 hands the uri to handleUri, which routes it by lastRequest.
        new ActivityUriRunnable(this, uri, 1).run();
    }

    // ---- the members the selector's listeners ($4, $7, $8) call ----

    public LAppLive2DManager getLive2DManager() {
        return delegate.getLive2DManager();
    }

    public String getCurrentModelDirName() {
        // MMD reports the picked model's name, v2 the remembered folder and v3 whatever the GL
        // manager shows; the first two stay null until a model of that kind is chosen.
        if (activeModelType == LAppDelegate.MODEL_TYPE_MMD) return currentMmdModelName;
        return activeModelType == LAppDelegate.MODEL_TYPE_MODEL2 ? currentModel2DirName : getLive2DManager().getCurrentModelDirName();
    }

    public void setActiveModelType(int type) {
        activeModelType = type;
        // The GL surface is only made INVISIBLE, keeping its place in the layout, while the MMD
        // surface is taken out of the layout with GONE.
        if (glSurfaceView != null) glSurfaceView.setVisibility(type == LAppDelegate.MODEL_TYPE_MMD ? View.INVISIBLE : View.VISIBLE);
        if (mmdManager != null && mmdManager.surfaceView != null) {
            mmdManager.surfaceView.setVisibility(type == LAppDelegate.MODEL_TYPE_MMD ? View.VISIBLE : View.GONE);
        }
    }

    /** 3 for a v3 model folder, 2 for another folder holding a model json, 0 otherwise. */
    public int resolveModelTypeForDirName(String dirName) {
        // Null, empty and absent folders give 0, which callers treat as not a model.
        if (dirName == null || dirName.isEmpty() || !LAppLive2DManager.isModelDirExisting(dirName)) return 0;
        return LAppLive2DManager.isV3ModelDir(dirName) ? LAppDelegate.MODEL_TYPE_MODEL3 : LAppDelegate.MODEL_TYPE_MODEL2;
    }

    /** Shows the model of any type; the new choice becomes the last model once it is shown. */
    public void switchToModelDirName(String dirName) {
        int type = resolveModelTypeForDirName(dirName);
        // A v2 folder is saved as the last selection by switchToModel2DirName, since persist is
        // true here.
        if (type == LAppDelegate.MODEL_TYPE_MODEL2) {
            switchToModel2DirName(dirName, null, true);
            return;
        }
        // Type 0 folders and a destroyed surface end here without any change.
        if (type != LAppDelegate.MODEL_TYPE_MODEL3 || glSurfaceView == null) return;
        setActiveModelType(LAppDelegate.MODEL_TYPE_MODEL3);
        // ActivityActionTask 2 comes before long work throughout this class; its completion side
        // is ActivityActionTask 1, which runModelListTask2 uses to drop the loading indicator.
        new ActivityActionTask(2, this).run();
        // A one-element list at index 0 lets the list-based loaders serve one folder; the final
        // int picks the loader: 0 here shows it (loadModelAt), 1 in reloadCurrentModel reloads it,
        // 2 on delete confirm removes it.
        glSurfaceView.queueEvent(new ActivityListTextRunnable(this, Collections.singletonList(dirName), 0, dirName, null, 0));
    }

    /** This screen draws v3 models only: a v2 model is remembered as current and named, not drawn. */
    public void switchToModel2DirName(String dirName, String settingJsonName, boolean persist) {
        setActiveModelType(LAppDelegate.MODEL_TYPE_MODEL2);
        currentModel2DirName = dirName;
        // persist false is passed by the thumbnail refreshes and by applyScreenModelSelection, so
        // the saved last model is left alone in those cases.
        if (persist) {
            if (settingJsonName != null) LAppDelegate.saveLastModel2SettingJsonNameToPrefs(dirName, settingJsonName);
            delegate.saveLastModelSelectionToPrefs(dirName, LAppDelegate.MODEL_TYPE_MODEL2);
        }
        updateModelInfoUi(true);
    }

    /** On the GL thread after a scene change: the saved expression comes back, and the labels follow on the UI thread. */
    public void restoreAndSyncFromGlThread(String dirName) {
        // Touches the model, so it must run on the GL thread; the label refresh is then moved to
        // the UI thread.
        getLive2DManager().applyPersistedExpression(dirName);
        runOnUiThread(new ActivityActionTask(0, this));
    }

    public void updateModelInfoUi(boolean animate) {
        // Guards calls that arrive before onCreate has bound the views.
        if (modelNameView == null) return;
        String name = getCurrentModelDirName();
        // Label kind for the name line: MMD, V2, or V3+ for every other type value.
        String type = activeModelType == LAppDelegate.MODEL_TYPE_MMD ? "MMD" : activeModelType == LAppDelegate.MODEL_TYPE_MODEL2 ? "V2" : "V3+";
        new ActivityValueTextRunnable(this, name != null ? name : getString(R.string.live2d_no_model), type).run();
        if (canvasBorderView != null) canvasBorderView.invalidate();
        // Keeps the highlighted item of an open selector on the folder now shown.
        for (BasePopupView popup : popups) {
            if (popup instanceof Live2dModelSelectorPopupView && popup.isShow()) new ActivityArgRunnable(popup, 1, name).run();
        }
    }

    /** The v2 texture button does not exist on this screen; only the labels are refreshed. */
    public void refreshClothesButtonForDirName(String dirName, boolean visible) {
        updateModelInfoUi(false);
    }

    public void queueApplyCanvasTransformOnActiveSurface() {
        String dirName = getCurrentModelDirName();
        if (glSurfaceView == null || dirName == null) return;
        // The transform is loaded on the UI thread and applied on the GL thread by
        // applyTransformState, which drops it if another folder is shown by then.
        glSurfaceView.queueEvent(new ActivityValueTextRunnable(this, delegate.loadTransformStateForModelDirName(dirName), dirName, 0));
    }

    public long nextRefreshCaptureDelayMs(String dirName) {
        // The same delay is returned for every folder; dirName does not change it.
        return CAPTURE_DELAY_MS;
    }

    /** After the delay, copies the model's frame into its thumbnail file unless one exists, then runs done on the UI thread. */
    public void scheduleCaptureThumbnailIfMissing(String dirName, Runnable done, long delayMs) {
        // The capture is wrapped in a delayed TaskRunnable; when it runs, runNamedFileTask1 checks
        // again whether the thumbnail file exists before capturing.
        new TaskRunnable(this, new ActivityLoadRunnable(this, dirName, LAppLive2DManager.getModelThumbnailFile(dirName), done), null, (int) delayMs).run();
    }

    /** Shows each v3 model without a thumbnail in turn and captures it, until the popup's sequence number changes. */
    public void generateMissingThumbnailsForPopup(List items, String modelDirNameBeforePopup, Live2dModelPopupHost popup) {
        ArrayList<String> missing = new ArrayList<>();
        for (Object o : items) {
            String dirName = ((Live2dModelSelectorPopupView.ModelItem) o).dirName;
            // Only v3 folders are collected, since only they are drawn on the GL surface; every
            // other item is left out of the chain.
            if (LAppLive2DManager.isV3ModelDir(dirName) && !LAppLive2DManager.getModelThumbnailFile(dirName).exists()) missing.add(dirName);
        }
        // The chain starts at index 0 and carries the current sequence number, so any later
        // increment stops it between items.
        new ActivityModelListRunnable(this, 0, missing, thumbnailGenerationSeq, modelDirNameBeforePopup, popup, 0).run();
    }

    public void deleteModelDirName(String dirName) {
        ArrayList<String> dirNames = new ArrayList<>();
        dirNames.add(dirName);
        deleteModelDirNames(dirNames);
    }

    public void deleteModelDirNames(ArrayList<String> dirNames) {
        // The current folder is captured now, on the UI thread, and travels with the list to the
        // background delete.
        executor.execute(new ActivityImportRunnable(this, dirNames, getCurrentModelDirName(), null, 2));
    }

    /** A null target asks for one first; the model folder is then written to it as a zip. */
    public void exportModelDirNameAsZip(Uri target, String dirName) {
        // On the first call the folder is remembered and a target document requested; the picker's
        // result comes back through handleUri and onPathChosen, which calls this again with the
        // chosen uri.
        if (target == null) {
            pendingExportDirName = dirName;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip").putExtra(Intent.EXTRA_TITLE, dirName + ".zip");
            startActivityForResult(intent, REQUEST_EXPORT_ZIP);
            return;
        }
        // The zip is written on the executor by runFileTask0; the last int selects the file task:
        // 0 export, 1 share, 2 delete.
        executor.execute(new ActivityFileRunnable(this, target.toString(), LAppLive2DManager.getLive2dModelDir(dirName), null, 0, 0));
    }

    public void invalidateQuickSwitchModelOrderCache() {
        modelOrderCache = null;
    }

    public String guessDirNameFromUrl(String url) {
        // Example: a URL whose last path segment is Haru.ZIP gives Haru.ZIP; the extension test is
        // case-insensitive, so the four characters are cut and Haru is sanitized.
        String path = Uri.parse(url).getLastPathSegment();
        // A URL without a path gives an empty name, which showImportingModelName turns into a
        // hidden label.
        if (path == null) return "";
        if (path.toLowerCase().endsWith(".zip")) path = path.substring(0, path.length() - 4);
        return ModelZipImporter.sanitizeDirName(path);
    }

    /** Downloads the archive into the cache (ActivityImportRunnable), then imports it. */
    public List<ModelZipImporter.ImportedModel> importFromUrl(String url) throws Exception {
        // The download goes to a temp file in the cache, deleted in finally whether the download
        // or the import fails.
        File zip = File.createTempFile("live2d_url_", ".zip", getCacheDir());
        try {
            // Runs inline on the caller's background thread (started by $4), so the download
            // completes before the zip is opened; a download error leaves as an exception and the
            // import is not tried.
            new ActivityImportRunnable(this, url, zip, null).run();
            try (InputStream in = new FileInputStream(zip)) {
                return importZip(in, ModelZipImporter.SOURCE_URL, url);
            }
        } finally {
            zip.delete();
        }
    }

    private List<ModelZipImporter.ImportedModel> importZip(InputStream in, int sourceType, String sourceUrl) {
        return ModelZipImporter.importZip(in, sourceType, sourceUrl, null, "", new ActivityCallbacks(this), new ActivityModelCallbacks(this));
    }

    public void postImportSuccess(List imported) {
        // ActionRunnable 3 runs handleModelList on the UI thread with the imported list.
        runOnUiThread(new ActionRunnable(this, 3, imported));
    }

    public void postImportFailure(Exception e) {
        // String.valueOf turns a null exception message into the text null instead of passing a
        // null reference to the failure message.
        runOnUiThread(new ActivityTextTask2(1, this, String.valueOf(e.getMessage())));
    }

    public void showImportingModelName(String name) {
        // May be called from any thread; a null or empty name hides the label instead of showing
        // blank text.
        runOnUiThread(() -> {
            importingView.setText(name);
            importingView.setVisibility(name == null || name.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    public void hideImportingModelName() {
        runOnUiThread(new ActivityMiscRunnable(2, importingView));
    }

    private void bindPopup(BasePopupView popup, PopupListener listener) {
        // Every popup gets the given animator and soft-input auto-open; it is recorded in popups
        // before show, so updateModelInfoUi and applyModelEntries can reach it while it is open.
        PopupInfo info = new PopupInfo();
        info.animator = listener;
        info.autoOpenSoftInput = true;
        popup.popupInfo = info;
        popups.add(popup);
        popup.show();
    }

    private String currentOrFirstDirName() {
        String dirName = getCurrentModelDirName();
        // Falls back to the manager's first folder so a screenshot still gets a folder name when
        // nothing is selected.
        return dirName != null ? dirName : getLive2DManager().getModelDirName(0);
    }

    /** The folders in the saved order, then the rest in scan order: the order Previous and Next walk. */
    private List<String> quickSwitchOrder() {
        // Returns the cached order until invalidateQuickSwitchModelOrderCache drops it.
        if (modelOrderCache != null) return modelOrderCache;
        ArrayList<String> order = new ArrayList<>();
        for (String dirName : LAppDelegate.getModelOrderFromPrefs()) {
            // Saved names that no longer resolve to a model folder are left out.
            if (resolveModelTypeForDirName(dirName) != 0) order.add(dirName);
        }
        LAppLive2DManager manager = getLive2DManager();
        // Example: saved order [b, gone, a] with scanned folders [a, b, c] gives [b, a, c].
        for (int i = 0; i < manager.getModelDirCount(); i++) {
            if (!order.contains(manager.getModelDirName(i))) order.add(manager.getModelDirName(i));
        }
        return modelOrderCache = order;
    }

    private void quickSwitch(int delta) {
        List<String> order = quickSwitchOrder();
        if (order.isEmpty()) return;
        // A current folder not in the list counts as index 0; adding size before the modulo keeps
        // a delta of -1 non-negative. Example with 3 folders at index 0: Previous gives (0 - 1 +
        // 3) % 3 = 2, the last folder.
        int index = (Math.max(order.indexOf(getCurrentModelDirName()), 0) + delta + order.size()) % order.size();
        // Variant 0 of ActivityListCallbackTask is previewModelAt, which shows the target's name
        // before the switch.
        new ActivityListCallbackTask(this, order, index, order.get(index), null, 0).run();
    }

    /** A picked document, copied into the cache on the executor. */
    private File newCacheFile(String prefix, String suffix) {
        // The millisecond timestamp keeps successive files apart; registering the file in
        // tempFiles makes onDestroy remove it.
        File file = new File(getCacheDir(), prefix + System.currentTimeMillis() + suffix);
        synchronized (tempFiles) {
            tempFiles.add(file);
        }
        return file;
    }

    private void openDocument(String mimeType, int requestCode) {
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType), requestCode);
    }

    private void askName(int titleRes, String current, int mode, String dirName) {
        ConfirmPopupView popup = new ConfirmPopupView(this, 0);
        popup.setTitleContent(getString(titleRes), "", current);
        popup.getInputEditText().setText(current);
        popup.confirmListener = () -> {
            // The typed name is trimmed and sanitized like imported folder names; an empty result
            // or the unchanged name does nothing.
            String name = ModelZipImporter.sanitizeDirName(popup.getInputText().trim());
            if (name.isEmpty() || name.equals(dirName)) return;
            // An existing folder of that name is refused with an error message instead of being
            // written over.
            if (new File(LAppLive2DManager.getLive2dDir(), name).exists()) {
                new ActivityTextRunnable(1, this, getString(R.string.live2d_name_taken, name)).run();
                return;
            }
            // mode 1 renames (moveModelFile) and mode 2 copies (saveModelFile) on the executor,
            // with the old folder as file and the new name as text; mode 0 of the same runnable
            // imports a folder.
            executor.execute(new FileTextCallbackAction(this, name, LAppLive2DManager.getLive2dModelDir(dirName), null, 0, mode));
        };
        bindPopup(popup, null);
    }

    private void takeScreenshot(int strategy) {
        String dirName = currentOrFirstDirName();
        // Shared shots go to a tracked cache file removed on destroy; saved shots go to the app's
        // external pictures folder, named by the current time.
        File file = strategy == SHOT_SHARE ? newCacheFile("live2d_shot_", ".png")
            : new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "live2d_" + System.currentTimeMillis() + ".png");
        // A main-looper handler is passed so the capture and its PixelCopy callbacks run on the UI
        // thread.
        new ScreenshotTask(this, 0, 0, new Handler(Looper.getMainLooper()), null, dirName, file, strategy).run();
    }

    private static void writePng(Bitmap bitmap, File file) throws Exception {
        File dir = file.getParentFile();
        // The parent folder is created first, since the pictures or thumbnail folder may not exist
        // yet.
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void zipTree(ZipOutputStream zip, File file, String name) throws Exception {
        // listFiles returns null for a plain file, which is treated as a leaf whose bytes become
        // one entry named by the path built so far.
        File[] children = file.listFiles();
        if (children == null) {
            zip.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                StreamUtils.copy(in, zip);
            }
            zip.closeEntry();
            return;
        }
        // Folders get no entry of their own, so an empty folder leaves nothing in the zip.
        // Example: folder Haru holding a/b.png gives names Haru/ → Haru/a/ → entry Haru/a/b.png.
        for (File child : children) zipTree(zip, child, name + child.getName() + (child.isDirectory() ? "/" : ""));
    }

    private static void copyTree(File src, File dest) throws Exception {
        File[] children = src.listFiles();
        if (children == null) {
            // Files.copy without options throws when the destination exists, so copying onto an
            // existing file fails and saveModelFile reports the message.
            Files.copy(src.toPath(), dest.toPath());
            return;
        }
        // A folder is created before its children are copied into it.
        dest.mkdirs();
        for (File child : children) copyTree(child, new File(dest, child.getName()));
    }

    private void copyDocTree(DocumentFile src, File dest) throws Exception {
        dest.mkdirs();
        for (DocumentFile f : src.listFiles()) {
            // A document may report no name; String.valueOf turns that into the text null.
            String name = String.valueOf(f.getName());
            // Names containing a slash and the . and .. entries are skipped, keeping each copy
            // directly inside dest.
            if (name.contains("/") || name.equals(".") || name.equals("..")) continue;
            File target = new File(dest, name);
            if (f.isDirectory()) {
                copyDocTree(f, target);
                continue;
            }
            // Both streams are closed by try-with-resources even when the copy throws.
            try (InputStream in = getContentResolver().openInputStream(f.getUri()); OutputStream out = new FileOutputStream(target)) {
                StreamUtils.copy(in, out);
            }
        }
    }

    /** The model folders, v3 from the manager, then other model folders of the live2d root as v2. */
    private ArrayList<Live2dModelSelectorPopupView.ModelItem> buildModelItems() {
        ArrayList<Live2dModelSelectorPopupView.ModelItem> items = new ArrayList<>();
        LAppLive2DManager manager = getLive2DManager();
        HashSet<String> seen = new HashSet<>();
        // The seen set keeps a folder from being listed twice, among v3 entries or later again as
        // v2.
        for (int i = 0; i < manager.getModelDirCount(); i++) {
            String dirName = manager.getModelDirName(i);
            if (dirName != null && seen.add(dirName)) items.add(modelItem(dirName, "V3+"));
        }
        String[] dirs = LAppLive2DManager.getLive2dDir().list();
        // The importer's TMP folder is never offered as a model.
        HashSet<String> excluded = new HashSet<>(Collections.singleton(LAppLive2DManager.TMP));
        if (dirs != null) {
            for (String dirName : dirs) {
                // The predicate is matchesNameFilter; with key "" the substring test passes for
                // any name, so only the seen, excluded and v2 checks filter.
                if (new ActivityNameFilterPredicate(this, seen, "", excluded).test(dirName)) items.add(modelItem(dirName, "V2"));
            }
        }
        return items;
    }

    private static Live2dModelSelectorPopupView.ModelItem modelItem(String dirName, String label) {
        File thumb = LAppLive2DManager.getModelThumbnailFile(dirName);
        // A null thumbnail path marks items whose thumbnail file does not exist yet.
        return new Live2dModelSelectorPopupView.ModelItem(dirName, dirName, label, thumb.exists() ? thumb.getAbsolutePath() : null, null);
    }

    // ---- clicks ----

    /** The bottom row: models, motions, expressions, screenshot, MMD models, dances. */
    public static void onButtonClick0(Live2dMainActivity act, View view) {
        new ActivityActionTask(2, act).run();
        // The folder scan runs on the executor; the selector opens once runStep0 and runListsTask
        // have gathered items, pins and the saved order.
        executor.execute(new ActivityStepRunnable(act, 0));
    }

    public static void onButtonClick1(Live2dMainActivity act, View view) {
        // A second press while the motion list shows hides it; otherwise the group names are read
        // on the GL thread, which then posts the panel fill.
        if (act.listPanel.getVisibility() == View.VISIBLE && act.listKind == LIST_MOTIONS) new ActivityStageRunnable(act, 4).run();
        else act.glSurfaceView.queueEvent(new ActivityStageRunnable(act, 0));
    }

    public static void onButtonClick2(Live2dMainActivity act, View view) {
        // Same toggle for expressions; pressing it while motions show replaces the list instead of
        // hiding it.
        if (act.listPanel.getVisibility() == View.VISIBLE && act.listKind == LIST_EXPRESSIONS) new ActivityStageRunnable(act, 4).run();
        else act.glSurfaceView.queueEvent(new ActivityStageRunnable(act, 1));
    }

    public static void onButtonClick3(Live2dMainActivity act, View view) {
        new ActivityActionRunnable2(2, act).run();
    }

    public static void onButtonClick4(Live2dMainActivity act, View view) {
        new ActivityStageRunnable(act, 8).run();
    }

    public static void onButtonClick5(Live2dMainActivity act, View view) {
        new ActivityStageRunnable(act, 9).run();
    }

    /** The second row: carousel, watermark, reset, share a screenshot, dance, background, sound. */
    public static void onActivityViewClick0(Live2dMainActivity act, View view) {
        new ActivityStageRunnable(act, 5).run();
    }

    public static void onActivityViewClick1(Live2dMainActivity act, View view) {
        // Watermark settings exist only for v3 models; other types ignore the button.
        if (act.activeModelType == LAppDelegate.MODEL_TYPE_MODEL3) act.glSurfaceView.queueEvent(new ActivityStageRunnable(act, 6));
    }

    public static void onActivityViewClick2(Live2dMainActivity act, View view) {
        new ActivityActionTask(3, act).run();
    }

    public static void onActivityViewClick3(Live2dMainActivity act, View view) {
        new ActivityActionRunnable2(3, act).run();
    }

    public static void onActivityViewClick4(Live2dMainActivity act, View view) {
        new ActivityActionRunnable2(4, act).run();
    }

    public static void onActivityViewClick5(Live2dMainActivity act, View view) {
        new ActivityActionRunnable2(0, act).run();
    }

    public static void onActivityViewClick6(Live2dMainActivity act, View view) {
        new ActivityStageRunnable(act, 3).run();
    }

    /** The transform controls: left, right, up, down, larger, smaller. */
    public static void onControlClick0(Live2dMainActivity act, View view) {
        act.transform(-MOVE_STEP_PX, 0, 1f, 0);
    }

    public static void onControlClick1(Live2dMainActivity act, View view) {
        act.transform(MOVE_STEP_PX, 0, 1f, 1);
    }

    public static void onControlClick2(Live2dMainActivity act, View view) {
        act.transform(0, -MOVE_STEP_PX, 1f, 2);
    }

    public static void onControlClick3(Live2dMainActivity act, View view) {
        act.transform(0, MOVE_STEP_PX, 1f, 3);
    }

    public static void onControlClick4(Live2dMainActivity act, View view) {
        act.transform(0, 0, SCALE_STEP, 4);
    }

    public static void onControlClick5(Live2dMainActivity act, View view) {
        act.transform(0, 0, 1f / SCALE_STEP, 5);
    }

    /**
     * Moves or scales the shown model: an MMD model through its engine (applyCoreLogic), a v3 model by its saved canvas
     * transform, which is written first and then applied on the GL thread; the canvas border shows while it changes.
     */
    private void transform(int dx, int dy, float scale, int option) {
        if (activeModelType == LAppDelegate.MODEL_TYPE_MMD) {
            if (mmdManager != null && mmdManager.surfaceView != null) {
                // Only the sign of dx or dy matters to applyCoreLogic; option picks the axis or
                // the zoom direction.
                mmdManager.surfaceView.queueEvent(new TaskRunnable(this, option, mmdManager.core, new int[]{dx, dy}, 2));
            }
            return;
        }
        String dirName = getCurrentModelDirName();
        // v2 models have no canvas on this screen, so only a v3 model with a folder goes on.
        if (activeModelType != LAppDelegate.MODEL_TYPE_MODEL3 || dirName == null) return;
        LAppDelegate.TransformState s = delegate.loadTransformStateForModelDirName(dirName);
        // Example: scale 1.0 zoomed in gives 1.1; repeated presses stop at MAX_CANVAS_SCALE, and
        // zooming out stops at 0.1.
        float newScale = Math.max(0.1f, Math.min(LAppDelegate.MAX_CANVAS_SCALE, s.scale * scale));
        // Only scale and translation change; rotation, base size, clip offsets and flips are
        // carried over from the saved state.
        LAppDelegate.TransformState next = new LAppDelegate.TransformState(newScale, s.translateX + dx, s.translateY + dy,
            s.rotationDegrees, s.baseWidthPx, s.baseHeightPx, s.clipTranslateXPx, s.clipTranslateYPx, s.flipX, s.flipY);
        // Saved before the GL apply is queued, so anything that reads the saved state for this
        // folder already sees the new one.
        delegate.saveTransformStateForModelDirName(dirName, next, true);
        // applyTransformState drops the state if another folder has been shown by the time the GL
        // thread runs it.
        glSurfaceView.queueEvent(new ActivityValueTextRunnable(this, next, dirName, 0));
        canvasBorderView.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting it again keeps the border up until 800 ms after
        // the last press.
        canvasBorderView.removeCallbacks(borderHider);
        canvasBorderView.postDelayed(borderHider, 800);
    }

    /**
     * Created once in onCreate; removeCallbacks finds the queued hide only when the same Runnable
     * instance is posted each time.
     */
    private Runnable borderHider;

    /** The panel row: previous and next model in the saved order, play every motion once, loop the motions. */
    public static void onSelectorClick0(Live2dMainActivity act, View view) {
        new ActivityActionRunnable2(5, act).run();
    }

    public static void onSelectorClick1(Live2dMainActivity act, View view) {
        new ActivityActionRunnable2(6, act).run();
    }

    public static void onSelectorClick2(Live2dMainActivity act, View view) {
        act.glSurfaceView.queueEvent(new ActivityStepRunnable(act, 6));
    }

    public static void onSelectorClick3(Live2dMainActivity act, View view) {
        // The flag flips on the UI thread before the GL job is queued, so presses alternate start
        // and stop even while the GL queue is busy.
        act.motionLoopOn = !act.motionLoopOn;
        act.glSurfaceView.queueEvent(new ActivityStepRunnable(act, act.motionLoopOn ? 7 : 8));
    }

    /** The model actions row (ActionClickListener kind 0): rename, copy, share, delete, export the current model. */
    public static void handleActionClick(Live2dMainActivity act, int position, View view) {
        String dirName = act.getCurrentModelDirName();
        // Nothing happens without a current model folder, for example while an MMD model whose
        // name is no folder is shown.
        if (dirName == null || act.resolveModelTypeForDirName(dirName) == 0) return;
        List<String> found = act.quickSwitchOrder();
        // A folder missing from the quick-switch order is wrapped as a one-item list, so the
        // index-based tasks still get a valid index 0.
        List<String> order = found.contains(dirName) ? found : Collections.singletonList(dirName);
        int index = order.indexOf(dirName);
        switch (position) {
            case 0:
                act.askName(R.string.live2d_rename_title, dirName, 1, dirName);
                break;
            case 1:
                act.askName(R.string.live2d_copy_title, dirName + "_copy", 2, dirName);
                break;
            case 2:
                executor.execute(new ActivityFileRunnable(act, dirName, LAppLive2DManager.getLive2dModelDir(dirName), null, 0, 1));
                break;
            case 3: {
                ConfirmPopupView popup = new ConfirmPopupView(act, 0);
                popup.setTitleContent("", String.format(act.getString(R.string.confirm_delete), dirName), null);
                // The folder is deleted only on confirm, through list variant 2 (removeModelAt).
                popup.confirmListener = () -> new ActivityListTextRunnable(act, order, index, dirName, null, 2).run();
                act.bindPopup(popup, null);
                break;
            }
            default:
                // Export goes through the same list path with variant 0 (exportModelAt), which
                // first asks for a target document.
                new ActivityListTextTask(act, order, index, dirName, null, 0).run();
                break;
        }
    }

    /** A row of the motion or expression panel (ModelItemClickListener2): plays the motion group or shows the expression. */
    public static void onItemTextClick(Live2dMainActivity act, int index, String text, View view) {
        // The kind is read when the row is clicked, so a row acts on the list now shown: motions
        // play the group, expressions set the name.
        act.glSurfaceView.queueEvent(new ActivityTextTask(act.listKind == LIST_MOTIONS ? 0 : 1, act, text));
    }

    /** Speak: the typed words show as the subtitle and are spoken. */
    public static void onTextViewClick(Live2dMainActivity act, TextView textView, View view) {
        String text = textView.getText().toString().trim();
        // Blank input is ignored; otherwise the subtitle and the speech get the same trimmed text.
        if (text.isEmpty()) return;
        new ActivityTextTask(2, act, text).run();
        new ActivityTextTask(3, act, text).run();
    }

    // ---- steps, stages and actions ----

    /** Background: the selector's items and the saved pins, ordered by runListsTask. */
    public static void runStep0(Live2dMainActivity act) {
        ArrayList<Live2dModelSelectorPopupView.ModelItem> items = act.buildModelItems();
        // The pins are copied into a new list; items, the folder to select and the pins go to
        // runListsTask on this same background thread.
        new ActivityLoadRunnable(act, items, act.currentOrFirstDirName(), new ArrayList<>(LAppDelegate.getPinnedModelSetFromPrefs()), 4).run();
    }

    /** Background: the carousel's items. */
    public static void runStep1(Live2dMainActivity act) {
        post(new TargetValueTask(act, 3, act.buildModelItems()));
    }

    /** Background: the MMD models under the MMD folder. */
    public static void runStep2(Live2dMainActivity act) {
        post(new ActivityValueTextRunnable(act, MmdManager.getModelEntries(), act.mmdKey, 2));
    }

    /** GL: shows the last v3 model (or the first) when the screen starts. */
    public static void runStep3(Live2dMainActivity act) {
        LAppLive2DManager manager = act.getLive2DManager();
        String dirName = act.delegate.getLastModelDirNameFromPrefs();
        // The saved name is checked against the manager's index first, so a deleted folder's name
        // never reaches changeSceneByDirName.
        manager.changeSceneByDirName(manager.getModelIndexByDirName(dirName) >= 0 ? dirName : null);
        act.restoreAndSyncFromGlThread(manager.getCurrentModelDirName());
    }

    /** GL: reads the model folders again; the current model stays unless it is gone. */
    public static void runStep4(Live2dMainActivity act) {
        // The rescan (refreshModelEntries) gets runStep5 as its callback, so open popups receive
        // the new items only after the folders are read.
        new ListCallbackTextRunnable(0, act, new ActivityStepRunnable(act, 5), act.getCurrentModelDirName(), null).run();
    }

    /** After the folders are read again: the open popups get the new item list. */
    public static void runStep5(Live2dMainActivity act) {
        post(new TargetValueTask(act, 2, act.buildModelItems()));
    }

    /** GL: every motion of the model once, one after another. */
    public static void runStep6(Live2dMainActivity act) {
        act.getLive2DManager().playAllMotionsOnceSequentialForScreen(-1);
    }

    /** GL: the motions loop with the delegate's rest between them, until runStep8. */
    public static void runStep7(Live2dMainActivity act) {
        act.getLive2DManager().startAllMotionsLoopOnGlThread(act.delegate.getMotionLoopIntervalSeconds());
    }

    public static void runStep8(Live2dMainActivity act) {
        act.getLive2DManager().stopAllMotionsLoopOnGlThread();
    }

    /** GL: the motion groups of the shown model, for the panel. */
    public static void runStage0(Live2dMainActivity act) {
        ArrayList<String> names = new ArrayList<>();
        String dirName = act.getLive2DManager().getCurrentModelDirName();
        try {
            // Motion groups come from the setting json on disk, read again here, not from the
            // loaded model.
            File json = new File(act.getLive2DManager().getModelBaseDirPath(dirName), act.getLive2DManager().getModelJsonName(dirName));
            CubismModelSettingJson setting = new CubismModelSettingJson(FileUtils.readBytes(json));
            for (int i = 0; i < setting.getMotionGroupCount(); i++) names.add(setting.getMotionGroupName(i));
        } catch (Exception e) {
            // No readable model: the panel stays empty.
        }
        // An unreadable json still calls fillList with no names, so the panel opens empty.
        act.fillList(LIST_MOTIONS, names);
    }

    /** GL: the expressions of the shown model, for the panel. */
    public static void runStage1(Live2dMainActivity act) {
        LAppModel model = act.getLive2DManager().getModel(0);
        // Slot 0 of the manager holds the shown model; without one the panel opens empty.
        act.fillList(LIST_EXPRESSIONS, model != null ? model.getExpressionNames() : new ArrayList<>());
    }

    private void fillList(int kind, List<String> names) {
        // Kind and names are replaced together under the list's lock, which runStage2 also takes
        // while it builds rows.
        synchronized (listItems) {
            listKind = kind;
            listItems.clear();
            listItems.addAll(names);
        }
        // The rows are built on the UI thread after the lock here is released.
        post(new ActivityStageRunnable(this, 2));
    }

    /** UI: the panel lists the gathered names; each row plays or shows its name. */
    public static void runStage2(Live2dMainActivity act) {
        // Old rows are removed first so repeated opens do not stack.
        act.itemList.removeAllViews();
        synchronized (act.listItems) {
            for (int i = 0; i < act.listItems.size(); i++) {
                TextView row = new TextView(act);
                row.setText(act.listItems.get(i));
                row.setTextColor(0xFFFFFFFF);
                row.setPadding(24, 20, 24, 20);
                // Each row keeps its own copy of the name, so a later refill of listItems does not
                // change what an existing row plays.
                row.setOnClickListener(new ModelItemClickListener2(i, act, act.listItems.get(i)));
                act.itemList.addView(row);
            }
        }
        act.listPanel.setVisibility(View.VISIBLE);
    }

    public static void runStage4(Live2dMainActivity act) {
        act.listPanel.setVisibility(View.GONE);
    }

    /** UI: the carousel popup, once its items are read. */
    public static void runStage5(Live2dMainActivity act) {
        new ActivityActionTask(2, act).run();
        executor.execute(new ActivityStepRunnable(act, 1));
    }

    /** GL: what the watermark popup lists, read from the shown model. */
    public static void runStage6(Live2dMainActivity act) {
        LAppModel model = act.getLive2DManager().getModel(0);
        // Without a model nothing is posted and the popup does not open.
        if (model == null) return;
        act.watermarkNames = model.getExpressionNames();
        act.watermarkKeywordNames = model.getKeywordWatermarkExpressionNames();
        act.watermarkCurrent = model.getCurrentExpressionName();
        // Posting after all three fields are written gives runStage7 a complete set from the same
        // model.
        post(new ActivityStageRunnable(act, 7));
    }

    /** UI: the watermark popup; its confirm saves through WatermarkConfirmListener. */
    public static void runStage7(Live2dMainActivity act) {
        String dirName = act.getCurrentModelDirName();
        if (dirName == null) return;
        // A folder with no saved choice (null) starts with the keyword-detected names preselected.
        Set<String> saved = LAppDelegate.getWatermarkExpressionNamesFromPrefs(dirName);
        act.bindPopup(new Live2dWatermarkPopupView(act, act.watermarkNames, saved != null ? saved : act.watermarkKeywordNames,
            act.watermarkKeywordNames, act.watermarkCurrent, LAppDelegate.isWatermarkRemovalEnabledFromPrefs(dirName),
            new WatermarkConfirmListener(act, dirName)), null);
    }

    /** UI: the MMD model picker, once the models are scanned. */
    public static void runStage8(Live2dMainActivity act) {
        new ActivityActionTask(2, act).run();
        executor.execute(new ActivityStepRunnable(act, 2));
    }

    /** UI: the dance groups of the picked MMD model. */
    public static void runStage9(Live2dMainActivity act) {
        // Dance groups are stored per MMD model key, so a model has to be picked first.
        if (act.mmdKey == null) {
            new ActivityTextRunnable(0, act, act.getString(R.string.live2d_mmd_first)).run();
            return;
        }
        MMDDancePopupView popup = new MMDDancePopupView(act, act.mmdKey);
        // Saving in the dance popup refreshes the toolbar (ActivityActionTask 7, updateToolbar).
        popup.setOnSaveListener(new ActivityActionTask(7, act));
        act.bindPopup(popup, null);
    }

    /** A background picture for the model, picked from the documents. */
    public static void runAction0(Live2dMainActivity act) {
        act.openDocument("image/*", REQUEST_BACKGROUND);
    }

    /** Motion sounds on or off. */
    public static void runAction1(Live2dMainActivity act) {
        // The new state travels as the text true or false and is parsed back by applyVoiceSetting.
        new ActivityTextTask(5, act, String.valueOf(!act.delegate.isSoundEnabled())).run();
    }

    public static void runAction2(Live2dMainActivity act) {
        act.takeScreenshot(SHOT_SAVE);
    }

    public static void runAction3(Live2dMainActivity act) {
        act.takeScreenshot(SHOT_SHARE);
    }

    public static void runAction4(Live2dMainActivity act) {
        MmdModelLoader scene = act.mmdManager != null ? act.mmdManager.scene : null;
        // The button toggles on the scene's dancePlaying flag; no scene counts as not playing.
        new ActivityActionTask(scene != null && scene.dancePlaying ? 5 : 6, act).run();
    }

    public static void runAction5(Live2dMainActivity act) {
        act.quickSwitch(-1);
    }

    public static void runAction6(Live2dMainActivity act) {
        act.quickSwitch(1);
    }

    /** GL, on a two-finger tap: the next expression, remembered for the model. */
    public static void runDelegateAction(LAppDelegate delegate) {
        delegate.getLive2DManager().cycleNextExpression();
    }

    /** GL, when the screen pauses: the canvas transform of the shown model is kept. */
    public static void runDelegateTask(LAppDelegate delegate) {
        String dirName = delegate.getLive2DManager().getCurrentModelDirName();
        if (dirName != null) delegate.saveTransformForModelDirName(dirName);
    }

    /** UI: hides a view shown for a moment (the importing label, the canvas border). */
    public static void runViewTask(View view) {
        view.setVisibility(View.GONE);
    }

    /** Background: removes the screen's temporary files. */
    public static void runListItemsTask(List files) {
        // Delete results are ignored; a file already gone is passed over.
        for (Object file : files) ((File) file).delete();
    }

    public static void runCallback0(Runnable callback) {
        // Runs the callback in place on the current thread; callers may pass null for none.
        if (callback != null) callback.run();
    }

    public static void runCallback1(Runnable callback) {
        // Moves the callback to the main thread, for chains that finish on the executor or the GL
        // thread.
        if (callback != null) ThreadUtils.runOnMainThread(callback);
    }

    public static void refreshModelView(Live2dMainActivity act) {
        new ActivityActionTask(1, act).run();
        act.updateModelInfoUi(true);
        new ActivityActionTask(7, act).run();
    }

    public static void hideLoading(Live2dMainActivity act) {
        act.loadingView.setVisibility(View.GONE);
    }

    public static void showLoading(Live2dMainActivity act) {
        act.loadingView.setVisibility(View.VISIBLE);
    }

    /** The model's canvas back to the default size and place. */
    public static void resetTransform(Live2dMainActivity act) {
        if (act.activeModelType == LAppDelegate.MODEL_TYPE_MMD) {
            // Option 6 reaches applyCoreLogic's default branch, which zeroes translation and sets
            // scale 1.
            act.transform(0, 0, 1f, 6);
            return;
        }
        String dirName = act.getCurrentModelDirName();
        if (dirName == null || act.activeModelType != LAppDelegate.MODEL_TYPE_MODEL3) return;
        // Rotation and flips are cleared, clip offsets set to 0 and the base size to -1 along with
        // the default scale.
        LAppDelegate.TransformState state = new LAppDelegate.TransformState(LAppDelegate.DEFAULT_CANVAS_SCALE, 0f, 0f, 0f, -1f, -1f, 0f, 0f, false, false);
        act.delegate.saveTransformStateForModelDirName(dirName, state, true);
        act.glSurfaceView.queueEvent(new ActivityValueTextRunnable(act, state, dirName, 0));
    }

    /** Drops the cached scene of the shown model and loads it again from its folder. */
    public static void reloadCurrentModel(Live2dMainActivity act) {
        String dirName = act.getCurrentModelDirName();
        if (act.glSurfaceView == null || act.activeModelType != LAppDelegate.MODEL_TYPE_MODEL3) return;
        new ActivityActionTask(2, act).run();
        // Variant 1 of the list loader is reloadModelAt, which releases the retained models before
        // loading the folder again.
        act.glSurfaceView.queueEvent(new ActivityListTextRunnable(act, Collections.singletonList(dirName), 0, dirName, null, 1));
    }

    public static void stopDance(Live2dMainActivity act) {
        MmdModelLoader scene = act.mmdManager != null ? act.mmdManager.scene : null;
        // A playing dance is handled by restartDance; the toolbar is refreshed in either case.
        if (scene != null && scene.dancePlaying) scene.restartDance();
        new ActivityActionTask(7, act).run();
    }

    /** Plays the first chosen dance group of the picked MMD model, in the groups' order, with its music. */
    public static void startDance(Live2dMainActivity act) {
        MmdModelLoader scene = act.mmdManager != null ? act.mmdManager.scene : null;
        if (scene == null || act.mmdKey == null) {
            new ActivityTextRunnable(0, act, act.getString(R.string.live2d_mmd_first)).run();
            return;
        }
        ArrayList<DanceGroupStore.DanceItem> groups = new ArrayList<>();
        for (DanceGroupStore.DanceItem g : DanceGroupStore.loadGroups(act.mmdKey)) {
            // Only selected groups with a motion path qualify.
            if (g.selected && g.vmdPath != null && !g.vmdPath.isEmpty()) groups.add(g);
        }
        // Collections.sort is stable, so groups that compare equal keep the order loadGroups
        // returned them in.
        Collections.sort(groups, new ItemComparator(6));
        // This map resolves the group's dance, camera and facial paths to files; the map built
        // with false resolves its audio.
        HashMap<String, File> vmds = MmdWallpaperView.buildMotionMap(true);
        File vmd = groups.isEmpty() ? null : vmds.get(groups.get(0).vmdPath);
        // No selected group, or a motion path that no longer resolves, gives the no-dance message
        // and nothing plays.
        if (vmd == null) {
            new ActivityTextRunnable(0, act, act.getString(R.string.live2d_no_dance)).run();
            return;
        }
        DanceGroupStore.DanceItem group = groups.get(0);
        File audio = MmdWallpaperView.buildMotionMap(false).get(group.audioPath);
        File camera = vmds.get(group.cameraVmdPath);
        File facial = vmds.get(group.facialVmdPath);
        // Camera, facial and audio are optional: each is set to null when its path does not
        // resolve.
        scene.danceMotion = vmd.getAbsolutePath();
        scene.cameraVmdPath = camera != null ? camera.getAbsolutePath() : null;
        scene.facialVmdPath = facial != null ? facial.getAbsolutePath() : null;
        scene.setDanceAudio(audio != null ? audio.getAbsolutePath() : null);
        scene.playDance();
        new ActivityActionTask(7, act).run();
    }

    /** The dance button names what it does next. */
    public static void updateToolbar(Live2dMainActivity act) {
        MmdModelLoader scene = act.mmdManager != null ? act.mmdManager.scene : null;
        act.danceButton.setText(scene != null && scene.dancePlaying ? R.string.live2d_btn_dance_stop : R.string.live2d_btn_dance_start);
        // The dance button is enabled only after an MMD model has been picked.
        act.danceButton.setEnabled(act.mmdKey != null);
        act.watermarkButton.setSelected(act.getCurrentModelDirName() != null && LAppDelegate.isWatermarkRemovalEnabledFromPrefs(act.getCurrentModelDirName()));
    }

    public static void dismissPopups(Live2dMainActivity act) {
        // Iterating over a copy leaves the list itself untouched while the popups are dismissed
        // one by one.
        for (BasePopupView popup : new ArrayList<>(act.popups)) {
            if (popup.isShow()) popup.dismiss();
        }
        act.popups.clear();
    }

    /** The last model as saved (a missing one is corrected), shown when the screen starts. */
    public static void restoreState(Live2dMainActivity act) {
        // The saved selection is corrected before use and then applied by
        // applyScreenModelSelection.
        new ActivityArgRunnable(act, 3, LAppDelegate.correctLastModelSelectionIfMissing()).run();
    }

    // ---- model list by index ----

    /** GL: shows list[index] and syncs the labels; callback afterwards on the UI thread. */
    public static void loadModelAt(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        LAppLive2DManager manager = act.getLive2DManager();
        manager.changeSceneByDirName((String) list.get(index));
        LAppModel model = manager.getModel(0);
        act.restoreAndSyncFromGlThread(manager.getCurrentModelDirName());
        // Only a model that loaded correctly becomes the saved last selection, so a broken folder
        // is not restored on the next start.
        if (model != null && model.isLoadedValid()) act.delegate.saveLastModelSelectionToPrefs(manager.getCurrentModelDirName(), LAppDelegate.MODEL_TYPE_MODEL3);
        // Success or failure is reported on the UI thread with the folder name (onLoadFinished or
        // onLoadFailed).
        post(new ActivityTextTask2(model != null && model.isLoadedValid() ? 6 : 7, act, (String) list.get(index)));
        // Callback variant 1 hands the callback to the main thread.
        new CallbackDispatchRunnable(1, callback).run();
    }

    /** GL: list[index] is read again from its folder, its cached scene dropped. */
    public static void reloadModelAt(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        LAppLive2DManager manager = act.getLive2DManager();
        // Releasing the retained models drops the cached scene, and setUpModel reads the folders
        // again before the load.
        manager.releaseRetainedModels();
        manager.setUpModel();
        loadModelAt(index, act, callback, text, list);
    }

    public static void removeModelAt(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        act.deleteModelDirName((String) list.get(index));
        new CallbackDispatchRunnable(0, callback).run();
    }

    public static void exportModelAt(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        act.exportModelDirNameAsZip(null, (String) list.get(index));
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** One imported model after another: its own model json is used and its import time kept; then the callback. */
    public static void importModelAt(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        // The recursion ends past the last item by running the callback; each step handles one
        // model, so the depth equals the number imported.
        if (index >= list.size()) {
            new CallbackDispatchRunnable(0, callback).run();
            return;
        }
        ModelZipImporter.ImportedModel model = (ModelZipImporter.ImportedModel) list.get(index);
        if (model.modelType == LAppDelegate.MODEL_TYPE_MODEL3 && act.glSurfaceView != null) {
            // For a v3 model its json is applied on the GL thread as folder/json by
            // applyModelConfig.
            act.glSurfaceView.queueEvent(new ActivityTextTask(4, act, model.dirName + "/" + model.modelJsonName));
        }
        // Every imported model, v2 included, gets the current time as its import time.
        LAppDelegate.saveModelImportedAtMillisToPrefs(model.dirName, System.currentTimeMillis());
        importModelAt(index + 1, act, callback, text, list);
    }

    /** Previous / Next: the target's name shows at once, the switch follows. */
    public static void previewModelAt(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        // The target's name goes to the status line at once; the switch itself is posted as
        // variant 1 (onModelSelected).
        new ActivityTextRunnable(2, act, text).run();
        ThreadUtils.runOnMainThread(new ActivityListCallbackTask(act, list, index, text, callback, 1));
    }

    public static void onModelSelected(int index, Live2dMainActivity act, Runnable callback, String text, List list) {
        act.switchToModelDirName((String) list.get(index));
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** Shows the selector popup with its listeners ($15 selects, $7 manages, $3 imports, $8 follows its showing). */
    public static void showModelPopup(Live2dMainActivity act, int index, ArrayList list, String text, Live2dModelPopupHost host) {
        Live2dModelSelectorPopupView popup = (Live2dModelSelectorPopupView) host;
        // The $15 listener is built first because it owns the pending-selection slot that $8 reads
        // when the popup closes.
        new ActivityCallbackRunnable(act.new Live2dMainActivity$15(act, popup), list, text, popup, 0).run();
    }

    /** Thumbnail generation for an open popup: item index of items, while the sequence number is count. */
    public static void runModelListTask0(Live2dMainActivity act, int index, List items, int count, String name, Live2dModelPopupHost host) {
        // A changed sequence number or a destroyed surface ends the chain without running the
        // final step.
        if (count != act.thumbnailGenerationSeq || act.glSurfaceView == null) return;
        if (index >= items.size()) {
            new ActivityModelListRunnable(act, index, items, count, name, host, 2).run();
            return;
        }
        String dirName = (String) items.get(index);
        // Variant 0 shows and captures a v3 item; variant 2 skips any other item.
        new ActivityPopupRunnable(act, index, items, count, name, host, act.resolveModelTypeForDirName(dirName) == LAppDelegate.MODEL_TYPE_MODEL3 ? 0 : 2).run();
    }

    /** A thumbnail is written: the popup shows it, and the next one follows. */
    public static void runModelListTask1(Live2dMainActivity act, int index, List items, int count, String name, Live2dModelPopupHost host) {
        if (host.isShow()) host.notifyThumbnailFileUpdated((String) items.get(index));
        // Advances by one whether or not the popup is still open; the sequence check at the next
        // step decides whether the chain goes on.
        new ActivityModelListRunnable(act, index + 1, items, count, name, host, 0).run();
    }

    /** All thumbnails are written: the loading indicator goes. */
    public static void runModelListTask2(Live2dMainActivity act, int index, List items, int count, String name, Live2dModelPopupHost host) {
        new ActivityActionTask(1, act).run();
    }

    /** A v3 item: it is shown, then its frame is captured. */
    public static void runPopupTask0(Live2dMainActivity act, int index, List items, int count, String name, Live2dModelPopupHost host) {
        String dirName = (String) items.get(index);
        // switchToModelDirName only queues the scene change; the capture is scheduled next with
        // the delay so the model can load first.
        act.switchToModelDirName(dirName);
        new ActivityPopupRunnable(act, index, items, count, name, host, 1).run();
    }

    public static void runPopupTask1(Live2dMainActivity act, int index, List items, int count, String name, Live2dModelPopupHost host) {
        String dirName = (String) items.get(index);
        // When the capture is written or skipped, ActivityModelListRunnable variant 1 refreshes
        // the card and moves to the next item.
        act.scheduleCaptureThumbnailIfMissing(dirName, new ActivityModelListRunnable(act, index, items, count, name, host, 1), act.nextRefreshCaptureDelayMs(dirName));
    }

    /** An item this screen cannot draw is skipped. */
    public static void runPopupTask2(Live2dMainActivity act, int index, List items, int count, String name, Live2dModelPopupHost host) {
        new ActivityModelListRunnable(act, index + 1, items, count, name, host, 0).run();
    }

    /** Captures the GL surface (w x h) into a thumbnail file with PixelCopy on the handler. */
    public static void runHandlerFileTask(Live2dMainActivity act, int width, int height, Handler handler, Runnable callback, File file) {
        // A surface without size, such as one not yet laid out, cannot be copied, so the chain
        // goes on without a thumbnail.
        if (act.glSurfaceView == null || width <= 0 || height <= 0) {
            new CallbackDispatchRunnable(0, callback).run();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // PixelCopy reads the GL surface's content into the bitmap and calls onPixelCopyResult1 on
        // the handler's thread.
        PixelCopy.request(act.glSurfaceView, bitmap, new PixelCopyFinishListener(1, bitmap, act, file, callback, file.getName()), handler);
    }

    // ---- model entries ----

    /** GL: the folders are read again; a current model that is gone gives way to the first. Then the callback. */
    public static void refreshModelEntries(Live2dMainActivity act, List list, Runnable callback, String text) {
        LAppLive2DManager manager = act.getLive2DManager();
        // setUpModel reads the model folders again.
        manager.setUpModel();
        // Only when a v3 model is shown and its folder has vanished does the first folder take
        // over; with no folders the scene is left as it is.
        if (act.activeModelType == LAppDelegate.MODEL_TYPE_MODEL3 && manager.getModelIndexByDirName(text) < 0 && manager.getModelDirCount() > 0) {
            manager.changeScene(0);
            act.restoreAndSyncFromGlThread(manager.getCurrentModelDirName());
        }
        post(new ActivityActionTask(0, act));
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** The order of the folders is saved; the quick switch reads it again. */
    public static void saveModelEntries(Live2dMainActivity act, List list, Runnable callback, String text) {
        // A copy of the list is saved; dropping the cache makes the next Previous or Next rebuild
        // its order.
        LAppDelegate.saveModelOrderToPrefs(new ArrayList<String>(list));
        act.invalidateQuickSwitchModelOrderCache();
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** The open model popups show the new items. */
    public static void applyModelEntries(Live2dMainActivity act, List list, Runnable callback, String text) {
        for (BasePopupView popup : act.popups) {
            if (!popup.isShow()) continue;
            if (popup instanceof Live2dModelSelectorPopupView) ((Live2dModelSelectorPopupView) popup).setModels(list).setSelectedDirName(text);
            else if (popup instanceof Live2dCarouselPopupView) ((Live2dCarouselPopupView) popup).setModels(list);
        }
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** New folders go first in the saved order (the callback's list), which the callback then saves. */
    public static void mergeModelEntries(Live2dMainActivity act, List list, Runnable callback, String text) {
        // The callback has to be the save variant built with the saved order as its list, as
        // handleModelList builds it. Example: saved [a, b, c] and imported [c, d] give [c, d, a,
        // b], which callback.run then saves.
        List order = ((ListCallbackTextRunnable) callback).list;
        order.removeAll(list);
        order.addAll(0, list);
        callback.run();
    }

    // ---- values ----

    /** GL: a canvas transform onto the shown model. */
    public static void applyTransformState(Live2dMainActivity act, LAppDelegate.TransformState state, String text) {
        // A transform meant for a folder no longer shown is dropped.
        if (state != null && text != null && text.equals(act.getLive2DManager().getCurrentModelDirName())) act.delegate.applyTransformStateToView(state);
    }

    public static void applyScreenModelSelection(Live2dMainActivity act, LAppDelegate.ScreenModelSelection selection) {
        applyScreenModelSelection(act, selection, selection != null ? selection.dirName : null);
    }

    /** Shows a saved selection: an MMD model by its key, a v2 model by name, else the v3 model (or the first). */
    public static void applyScreenModelSelection(Live2dMainActivity act, LAppDelegate.ScreenModelSelection selection, String text) {
        if (selection != null && selection.modelType == LAppDelegate.MODEL_TYPE_MMD) {
            PmxFiles.PmxResult pmx = PmxFiles.resolvePmx(text);
            // An MMD key whose .pmx no longer resolves falls through to the v3 path below.
            if (pmx.isResolved()) {
                act.loadMmdModel(pmx.file, text);
                return;
            }
        }
        if (selection != null && selection.modelType == LAppDelegate.MODEL_TYPE_MODEL2) {
            act.switchToModel2DirName(text, null, false);
            return;
        }
        // Everything else, a null selection included, restores the last v3 model on the GL thread
        // (runStep3).
        act.glSurfaceView.queueEvent(new ActivityStepRunnable(act, 3));
    }

    /** UI: the MMD model picker; a pick reaches onModelPicked through ActivityCallbacks. */
    public static void applyModelList(Live2dMainActivity act, ArrayList list, String text) {
        new ActivityActionTask(1, act).run();
        MMDModelPickerPopupView popup = new MMDModelPickerPopupView(act, list);
        popup.listener = new ActivityCallbacks(act);
        act.bindPopup(popup, null);
    }

    /** The name label: the model and its kind. */
    public static void updateModelLabel(Live2dMainActivity act, String text, String data) {
        act.modelNameView.setText(act.getString(R.string.live2d_type_label, text, data));
    }

    public static void updateModelList(Live2dMainActivity act, List list) {
        new ListTextCallbackRunnable(act, list, act.getCurrentModelDirName(), null).run();
    }

    /** UI: the carousel popup over the items; $18 manages them. */
    public static void showModelList(Live2dMainActivity act, ArrayList list) {
        new ActivityActionTask(1, act).run();
        Live2dCarouselPopupView popup = new Live2dCarouselPopupView(act);
        // The $18 listener serves both as the manage listener and as the popup's show and dismiss
        // listener; it keeps the folder shown now to return to it on close.
        Live2dMainActivity$18 listener = act.new Live2dMainActivity$18(act, popup, list, act.getCurrentModelDirName());
        popup.setModels(list).setOnModelManageListener(listener);
        act.bindPopup(popup, listener);
    }

    public static void handleModelList(Live2dMainActivity act, List list) {
        ArrayList<String> dirNames = new ArrayList<>();
        for (Object o : list) dirNames.add(((ModelZipImporter.ImportedModel) o).dirName);
        // The names are announced first; an empty list gives the import-done message with 0 in
        // onImportFinished.
        new ActivityTextTask2(0, act, String.join(", ", dirNames)).run();
        // The save step starts from a copy of the saved order; the merge step puts the new folders
        // at its front before it saves.
        ListCallbackTextRunnable save = new ListCallbackTextRunnable(1, act, null, null, new ArrayList<>(LAppDelegate.getModelOrderFromPrefs()));
        new ListTextCallbackRunnable(act, dirNames, save, null).run();
        // The first imported model is shown by its path (loadModelFromPath) after every import
        // step has run.
        Runnable show = list.isEmpty() ? null : new ActivityTextRunnable(3, act, ((ModelZipImporter.ImportedModel) list.get(0)).absolutePath);
        // Variant 1 is importModelAt, which walks the list from index 0 and runs show at the end.
        new ActivityListTextTask(act, list, 0, null, show, 1).run();
    }

    /** A saved picture is made known to the gallery. */
    public static void handleFileResult(File file, String text) {
        MediaScannerConnection.scanFile(CandyApplication.appContext, new String[]{file.getAbsolutePath()}, new String[]{text}, null);
    }

    /** A picked folder stays readable for later imports from it. */
    public static void handleUriResult(Uri uri, String text) {
        try {
            // Without a persistable grant, read access to a picked tree lasts only until the
            // process ends.
            CandyApplication.appContext.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            // The provider grants no lasting permission: this import still reads it.
        }
    }

    /** A document picked for the request that the code names. */
    public static void handleUri(Live2dMainActivity act, Uri uri) {
        switch (act.lastRequest) {
            case REQUEST_EXPORT_ZIP:
                // ActivityTextAction 3 is onPathChosen, which exports the waiting folder to this
                // uri.
                new ActivityTextAction(3, act, uri.toString()).run();
                break;
            case REQUEST_IMPORT_ZIP:
                new ActivityActionTask(2, act).run();
                // The zip is first copied into a tracked cache file on the executor
                // (prepareModelFile), with the zip source type carried along.
                executor.execute(new ActivityActionRunnable(act, uri.toString(), act.newCacheFile("live2d_import_", ".tmp"), null, ModelZipImporter.SOURCE_ZIP, 1));
                break;
            case REQUEST_IMPORT_DIR:
                // The tree's read grant is made persistent first (handleUriResult), then
                // onFolderChosen starts the copy.
                new ActionRunnable(uri, 4, "r").run();
                new ActivityTextAction(4, act, uri.toString()).run();
                break;
            default:
                // REQUEST_BACKGROUND and any other code: the picture is copied to one fixed file
                // in app storage, replacing the previous background.
                executor.execute(new ActivityCallbackRunnable(act, uri.toString(), new File(act.getFilesDir(), "live2d_background.png"), null));
                break;
        }
    }

    public static boolean matchesNameFilter(Live2dMainActivity act, Set ids, String key, Set names, String name) {
        // Example: with key ha, the name Haru passes the substring test after both are lowercased.
        return !ids.contains(name) && !names.contains(name) && name.toLowerCase().contains(key.toLowerCase())
            && act.resolveModelTypeForDirName(name) == LAppDelegate.MODEL_TYPE_MODEL2;
    }

    /** Items in the saved order; those not in it follow, in their scan order. */
    public static int compareModelItems(Live2dMainActivity act, Live2dModelSelectorPopupView.ModelItem a, Live2dModelSelectorPopupView.ModelItem b) {
        // Folders absent from the order rank Integer.MAX_VALUE and, the sort being stable, keep
        // their scan order. Example: order [b, a] ranks b 0, a 1, c last.
        return Integer.compare(orderIndex(act.modelOrderCache, a.dirName), orderIndex(act.modelOrderCache, b.dirName));
    }

    private static int orderIndex(List order, String dirName) {
        int i = order == null ? -1 : order.indexOf(dirName);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    public static void runSelectorTextTask(Live2dModelSelectorPopupView popup, String text) {
        popup.setSelectedDirName(text);
    }

    /** Background: the selector's order is read, then the popup opens on the UI thread (LaunchTask). */
    public static void runListsTask(Live2dMainActivity act, String text, ArrayList items, ArrayList pinned) {
        // A copy is handed on, so later saves do not change the list being sorted.
        ArrayList<String> order = new ArrayList<>(LAppDelegate.getModelOrderFromPrefs());
        post(new LaunchTask(act, items, pinned, text, order));
    }

    /** The carousel's new order is saved as the model order. */
    public static void runListTask(Live2dMainActivity act, ArrayList list) {
        new ListCallbackTextRunnable(1, act, null, null, list).run();
    }

    /** Background: deletes model folders and their settings; the folders are read again on the GL thread. */
    public static void runListCallbackTask(Live2dMainActivity act, ArrayList list, String text, Runnable callback) {
        for (int i = 0; i < list.size(); i++) {
            String dirName = (String) list.get(i);
            // Each folder is deleted inline on this background thread by the delete file task,
            // with its index passed along.
            new ActivityFileRunnable(act, dirName, LAppLive2DManager.getLive2dModelDir(dirName), null, i, 2).run();
        }
        act.invalidateQuickSwitchModelOrderCache();
        GLSurfaceView view = act.glSurfaceView;
        // The rescan is queued only if the surface still exists.
        if (view != null) view.queueEvent(new ActivityStepRunnable(act, 4));
        post(new ActivityTextTask2(8, act, String.join(", ", (List<String>) list)));
        // The caller's callback goes to the main thread after all deletions.
        new CallbackDispatchRunnable(1, callback).run();
    }

    // ---- files ----

    /** Background: the picked document is copied into file, then processed under its own name. */
    public static void prepareModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        Uri uri = Uri.parse(text);
        // The display name, not the cache file's name, decides later how the file is classified.
        String name = FileUtils.getDisplayNameFromUri(act, uri);
        try (InputStream in = act.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            StreamUtils.copy(in, out);
        } catch (Exception e) {
            act.postImportFailure(e);
            // On a failed copy the finish step still runs, deleting the partial cache file and
            // hiding the label.
            new ActivityActionRunnable(act, name, file, callback, value, 2).run();
            return;
        }
        // A provider that reports no display name falls back to the uri's last path segment.
        new ActivityActionRunnable(act, name != null ? name : uri.getLastPathSegment(), file, callback, value, 0).run();
    }

    /** A zip is unpacked as models; a .pmx or motion file goes to the MMD folders; anything else is refused. */
    public static void processModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        switch (ModelZipImporter.classifyImportFile(text)) {
            case ModelZipImporter.IMPORT_KIND_ZIP:
                // A zip is unpacked by unpackModelFile.
                new FileTextCallbackTask(act, text, file, callback, value, 0).run();
                break;
            case ModelZipImporter.IMPORT_KIND_MISC:
                // A single .pmx or motion file goes to importModelFile, which files it into the
                // MMD folders.
                new FileTextCallbackAction(act, text, file, callback, value, 0).run();
                break;
            default:
                post(new ActivityTextTask2(1, act, act.getString(R.string.live2d_import_unsupported, text)));
                break;
        }
        // After every kind the finish step deletes the cache file, hides the importing label and
        // posts the callback.
        new ActivityActionRunnable(act, text, file, callback, value, 2).run();
    }

    public static void finishModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        file.delete();
        act.hideImportingModelName();
        new CallbackDispatchRunnable(1, callback).run();
    }

    public static void unpackModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        try (InputStream in = new FileInputStream(file)) {
            // value carries the source type into the importer, for example the zip source from
            // handleUri.
            act.postImportSuccess(act.importZip(in, value, null));
        } catch (Exception e) {
            act.postImportFailure(e);
        }
    }

    /** Background: a picked folder is copied under the live2d folder and imported as the model it holds. */
    public static void copyModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        try {
            DocumentFile tree = DocumentFile.fromTreeUri(act, Uri.parse(text));
            // The tree's sanitized display name becomes the folder name; a tree without a name
            // becomes null.
            String dirName = ModelZipImporter.sanitizeDirName(String.valueOf(tree.getName()));
            File dest = LAppLive2DManager.getLive2dModelDir(dirName);
            act.showImportingModelName(dirName);
            // Copies straight into the live2d model folder; files already there under the same
            // names are written over.
            act.copyDocTree(tree, dest);
            // The copied folder is then turned into an imported model with the same source type.
            new FileTextCallbackAction(act, dirName, dest, callback, value, 0).run();
        } catch (Exception e) {
            act.postImportFailure(e);
        }
        // Hidden whether the copy succeeded or failed.
        act.hideImportingModelName();
    }

    /** A folder becomes an imported model; a single .pmx or motion file is filed into the MMD folders. */
    public static void importModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        ArrayList<ModelZipImporter.ImportedModel> imported = new ArrayList<>();
        if (file.isDirectory()) {
            // The folder found up to six levels down decides v3 or v2; when none holds a model,
            // nothing is added but an empty success is still reported.
            ModelZipImporter.ImportedModel model = buildImportedModel(act, file, text, value, null);
            if (model != null) imported.add(model);
        } else {
            // text is the display name; only its last name component is used.
            String name = new File(text).getName();
            if (!name.equals(".") && !name.equals("..")) {
                // A .pmx goes into an MMD folder named after the file without extension, for
                // example Miku.pmx into folder Miku; any other file goes to the motion folder.
                File dir = name.toLowerCase().endsWith(".pmx") ? MmdManager.getMmdDir(name.substring(0, name.length() - 4)) : MmdManager.getMotionDir();
                ModelZipImporter.moveDirectory(file, new File(dir, name));
            }
            // The motion list is scanned again after either kind of file.
            MmdManager.rescanMotions();
        }
        act.postImportSuccess(imported);
    }

    /** Rename: the model folder and its settings move to the new name. */
    public static void moveModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        String oldName = file.getName();
        File target = new File(LAppLive2DManager.getLive2dDir(), text);
        // renameTo is tried first; when it fails, for example across file systems, the tree is
        // moved by ModelZipImporter.
        if (!file.renameTo(target)) ModelZipImporter.moveDirectory(file, target);
        // Each per-folder setting is copied to the new name before the old name's settings are
        // removed; watermark names are copied only when some were saved.
        act.delegate.saveTransformStateForModelDirName(text, act.delegate.loadTransformStateForModelDirName(oldName), false);
        LAppDelegate.saveCurrentExpressionToPrefs(text, LAppDelegate.getCurrentExpressionFromPrefs(oldName));
        LAppDelegate.saveWatermarkRemovalToPrefs(text, LAppDelegate.isWatermarkRemovalEnabledFromPrefs(oldName));
        Set<String> watermarkNames = LAppDelegate.getWatermarkExpressionNamesFromPrefs(oldName);
        if (watermarkNames != null) LAppDelegate.saveWatermarkExpressionNamesToPrefs(text, watermarkNames);
        LAppDelegate.removePrefsForModelDirName(oldName);
        act.invalidateQuickSwitchModelOrderCache();
        // onRenameFinished then rescans and shows the folder under its new name.
        post(new ActivityTextAction(0, act, text));
    }

    /** Copy: the model folder is copied under the new name. */
    public static void saveModelFile(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        try {
            copyTree(file, new File(LAppLive2DManager.getLive2dDir(), text));
            post(new ActivityTextAction(1, act, text));
        } catch (Exception e) {
            post(new ActivityTextRunnable(1, act, String.valueOf(e.getMessage())));
        }
    }

    /** Export: the model folder as a zip into the chosen document (text). */
    public static void runFileTask0(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        try (ZipOutputStream zip = new ZipOutputStream(act.getContentResolver().openOutputStream(Uri.parse(text)))) {
            // Entries are rooted at the folder's own name, so unzipping yields one folder.
            zipTree(zip, file, file.getName() + "/");
            post(new ActivityTextTask2(2, act, file.getName()));
        } catch (Exception e) {
            post(new ActivityTextTask2(3, act, String.valueOf(e.getMessage())));
        }
    }

    /** Share: the model folder as a zip in the cache, then the share sheet. */
    public static void runFileTask1(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        // The zip is named after the folder (text) and tracked for deletion on destroy; sharing
        // the same folder again writes over it.
        File zipFile = new File(act.getCacheDir(), text + ".zip");
        synchronized (act.tempFiles) {
            act.tempFiles.add(zipFile);
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zipTree(zip, file, text + "/");
            post(new ActivityTextAction(2, act, zipFile.getAbsolutePath()));
        } catch (Exception e) {
            post(new ActivityTextTask2(3, act, String.valueOf(e.getMessage())));
        }
    }

    /** Delete: one model folder and its settings. */
    public static void runFileTask2(Live2dMainActivity act, String text, File file, Runnable callback, int value) {
        ModelZipImporter.deleteFileTree(file);
        // Settings stored under the folder name go with it, so a new folder of that name starts
        // fresh.
        LAppDelegate.removePrefsForModelDirName(text);
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** Background: the picked picture is copied for the model's background. */
    public static void runNamedFileTask0(Live2dMainActivity act, String text, File file, Runnable callback) {
        try (InputStream in = act.getContentResolver().openInputStream(Uri.parse(text)); OutputStream out = new FileOutputStream(file)) {
            StreamUtils.copy(in, out);
            // On success the copied picture's path goes to applyBackgroundPath.
            post(new ActivityTextRunnable(4, act, file.getAbsolutePath()));
        } catch (Exception e) {
            post(new ActivityTextRunnable(1, act, String.valueOf(e.getMessage())));
        }
        new CallbackDispatchRunnable(1, callback).run();
    }

    /** After the capture delay: the thumbnail (file) of text is captured unless it exists. */
    public static void runNamedFileTask1(Live2dMainActivity act, String text, File file, Runnable callback) {
        // An existing thumbnail is kept and a destroyed surface cannot be captured; the callback
        // still runs so a chain moves on.
        if (file.exists() || act.glSurfaceView == null) {
            new CallbackDispatchRunnable(0, callback).run();
            return;
        }
        // The capture uses the surface's size at this moment.
        new ActivityPopupRunnable(act, act.glSurfaceView.getWidth(), act.glSurfaceView.getHeight(), new Handler(Looper.getMainLooper()), callback, file).run();
    }

    /** Downloads the address text into file. */
    public static void runNamedFileTask2(Live2dMainActivity act, String text, File file, Runnable callback) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(text).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                StreamUtils.copy(in, out);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure leaves as an unchecked exception to importFromUrl, and the callback
            // below is not run.
            throw new IllegalStateException(e.getMessage(), e);
        }
        new CallbackDispatchRunnable(0, callback).run();
    }

    /** Background: a captured thumbnail is written; callback on the UI thread. */
    public static void runBitmapFileTask0(Live2dMainActivity act, Bitmap bitmap, File file, Runnable callback) {
        try {
            writePng(bitmap, file);
        } catch (Exception e) {
            // A failed write deletes the partial file so a later run captures again instead of
            // keeping a broken thumbnail.
            file.delete();
        }
        new CallbackDispatchRunnable(1, callback).run();
    }

    /** A screenshot also becomes the model's thumbnail when it has none. */
    public static void runBitmapFileTask1(Live2dMainActivity act, Bitmap bitmap, File file, Runnable callback) {
        // An existing thumbnail is kept, and in that case the callback is not run.
        if (file.exists()) return;
        runBitmapFileTask0(act, bitmap, file, callback);
    }

    /** Background: a screenshot is written to file, made known to the gallery and reported. */
    public static void saveBitmapToFile(Live2dMainActivity act, Bitmap bitmap, File file, Runnable callback) {
        try {
            writePng(bitmap, file);
            // ActionRunnable 2 scans the saved file into the gallery as image/png
            // (handleFileResult).
            new ActionRunnable(file, 2, "image/png").run();
            String dirName = act.currentOrFirstDirName();
            // Only a v3 model gets the screenshot as its thumbnail, and runBitmapFileTask1 writes
            // it only if none exists.
            if (dirName != null && act.activeModelType == LAppDelegate.MODEL_TYPE_MODEL3) {
                new ActivityLoadRunnable(act, bitmap, LAppLive2DManager.getModelThumbnailFile(dirName), null, 3).run();
            }
            post(new ActivityTextTask2(4, act, file.getAbsolutePath()));
        } catch (Exception e) {
            post(new ActivityTextTask2(5, act, String.valueOf(e.getMessage())));
        }
        new CallbackDispatchRunnable(1, callback).run();
    }

    /** Background: a screenshot is written to file and shared. */
    public static void shareBitmapFile(Live2dMainActivity act, Bitmap bitmap, File file, Runnable callback) {
        try {
            writePng(bitmap, file);
            // The share sheet opens on the UI thread through onShareReady.
            post(new ActivityTextAction(2, act, file.getAbsolutePath()));
        } catch (Exception e) {
            post(new ActivityTextTask2(5, act, String.valueOf(e.getMessage())));
        }
        new CallbackDispatchRunnable(1, callback).run();
    }

    // ---- screenshots ----

    /** UI: the window size is read and the capture follows on the handler, after the next frame. */
    public static void scheduleScreenshot(Live2dMainActivity act, int captureMode, int fitMode, Handler handler, Runnable callback, String text, File file, int strategy) {
        View root = act.getWindow().getDecorView();
        int[] location = new int[2];
        root.getLocationInWindow(location);
        new ActivityActionTask(2, act).run();
        // The window's width, height and location are read now and the capture is posted to the
        // handler.
        handler.post(new ScreenshotTask(act, callback, text, file, root.getWidth(), location, root.getHeight(), strategy));
    }

    /** Copies the window (width x height) with PixelCopy; the strategy picks what the picture is for. */
    public static void captureScreenshot(Live2dMainActivity act, Runnable callback, String text, File file, int width, int[] location, int height, int strategy) {
        // A window not yet measured reports a zero size, shown as 0x0 in the failure message.
        if (width <= 0 || height <= 0) {
            post(new ActivityTextTask2(5, act, "0x0"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Handler handler = new Handler(Looper.getMainLooper());
        // Saved shots go to handlePixelCopyResult and shared ones to onPixelCopyResult0; both then
        // write on the executor.
        if (strategy == SHOT_SAVE) PixelCopy.request(act.getWindow(), bitmap, new PixelCopyListener(act, bitmap, callback, text, file), handler);
        else PixelCopy.request(act.getWindow(), bitmap, new PixelCopyFinishListener(0, bitmap, act, file, callback, text), handler);
    }

    /** A saved screenshot: written on the executor. */
    public static void handlePixelCopyResult(int result, Bitmap bitmap, Live2dMainActivity act, File file, Runnable callback, String text) {
        if (result != PixelCopy.SUCCESS) {
            // A failed copy reports its PixelCopy result code as the message.
            post(new ActivityTextTask2(5, act, String.valueOf(result)));
            return;
        }
        executor.execute(new BitmapFileTask(act, bitmap, file, callback, 0));
    }

    /** A shared screenshot: written and shared on the executor. */
    public static void onPixelCopyResult0(int result, Bitmap bitmap, Live2dMainActivity act, File file, Runnable callback, String text) {
        if (result != PixelCopy.SUCCESS) {
            post(new ActivityTextTask2(5, act, String.valueOf(result)));
            return;
        }
        executor.execute(new BitmapFileTask(act, bitmap, file, callback, 1));
    }

    /** A thumbnail: written on the executor; a failed copy still lets the caller go on. */
    public static void onPixelCopyResult1(int result, Bitmap bitmap, Live2dMainActivity act, File file, Runnable callback, String text) {
        if (result != PixelCopy.SUCCESS) {
            new CallbackDispatchRunnable(0, callback).run();
            return;
        }
        executor.execute(new ActivityCallbackRunnable(act, bitmap, file, callback, 1));
    }

    // ---- texts ----

    /** GL: plays a motion of the group text. */
    public static void playMotion(Live2dMainActivity act, String text) {
        LAppModel model = act.getLive2DManager().getModel(0);
        // A negative value from startRandomMotion counts as failure, and the failure message is
        // shown.
        boolean started = model != null && model.startRandomMotion(text, LAppDefine.Priority.FORCE.getPriority()) >= 0;
        post(new ActivityTextRunnable(started ? 2 : 1, act, act.getString(started ? R.string.live2d_motion_playing : R.string.live2d_motion_failed, text)));
    }

    /** GL: shows the expression text and remembers it for the model. */
    public static void setExpression(Live2dMainActivity act, String text) {
        LAppModel model = act.getLive2DManager().getModel(0);
        if (model == null) return;
        model.setExpression(text);
        // Saved under the shown folder, so restoreAndSyncFromGlThread applies it again when the
        // folder is next shown.
        LAppDelegate.saveCurrentExpressionToPrefs(act.getLive2DManager().getCurrentModelDirName(), text);
        post(new ActivityTextRunnable(2, act, act.getString(R.string.live2d_expression_set, text)));
    }

    public static void showSubtitle(Live2dMainActivity act, String text) {
        act.subtitleView.setText(text);
        act.subtitleView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static void speakText(Live2dMainActivity act, String text) {
        if (act.speech == null) {
            // The first request creates the engine and speaks from its init callback, since
            // speaking needs a finished initialization; later requests speak at once, replacing
            // anything queued.
            act.speech = new TextToSpeech(act, status -> {
                if (status == TextToSpeech.SUCCESS && act.speech != null) act.speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "live2d");
            });
            return;
        }
        act.speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "live2d");
    }

    /** GL: text is "folder/model json": that json is used for the folder, which loads again when it is shown. */
    public static void applyModelConfig(Live2dMainActivity act, String text) {
        // Example: Haru/Haru.model3.json gives folder Haru and json Haru.model3.json; lastIndexOf
        // keeps any earlier slashes in the folder part.
        int slash = text.lastIndexOf('/');
        String dirName = text.substring(0, slash), jsonName = text.substring(slash + 1);
        LAppLive2DManager manager = act.getLive2DManager();
        // An unchanged json does nothing.
        if (jsonName.equals(manager.getModelJsonName(dirName))) return;
        manager.setModelJsonNameForDirName(dirName, jsonName);
        // Only the shown folder is reloaded now; other folders pick the json up when next shown.
        if (dirName.equals(manager.getCurrentModelDirName())) reloadModelAt(0, act, null, dirName, Collections.singletonList(dirName));
    }

    /** Motion sounds on ("true") or off. */
    public static void applyVoiceSetting(Live2dMainActivity act, String text) {
        // Anything other than true, in any letter case, means off.
        boolean on = Boolean.parseBoolean(text);
        act.delegate.setSoundEnabled(on);
        new ActivityTextRunnable(2, act, act.getString(on ? R.string.live2d_sound_on : R.string.live2d_sound_off)).run();
    }

    public static void showToastMessage(Live2dMainActivity act, String text) {
        Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorMessage(Live2dMainActivity act, String text) {
        // An error also ends a pending loading indicator.
        new ActivityActionTask(1, act).run();
        act.statusView.setText(text);
        Toast.makeText(act, text, Toast.LENGTH_LONG).show();
    }

    public static void updateStatusText(Live2dMainActivity act, String text) {
        act.statusView.setText(text);
    }

    /** Shows the model folder at the path. */
    public static void loadModelFromPath(Live2dMainActivity act, String text) {
        File dir = new File(text);
        // The loop below walks up until the parent is the live2d root, so a nested path maps to
        // its top folder: root/Haru/runtime gives Haru.
        File root = LAppLive2DManager.getLive2dDir();
        while (dir.getParentFile() != null && !root.equals(dir.getParentFile())) dir = dir.getParentFile();
        act.switchToModelDirName(dir.getName());
    }

    /** The picture behind the model, set on the GL thread with the next frame (where the launcher's setting allows it). */
    public static void applyBackgroundPath(Live2dMainActivity act, String text) {
        act.delegate.runAfterNextRender(new BackgroundUpdateTask(text, false, 0, 0f, false));
    }

    public static void onRenameFinished(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(0, act, act.getString(R.string.live2d_renamed, text)).run();
        // The rescan (refreshModelEntries) gets the new name as the folder to keep, then the
        // screen switches to it.
        act.glSurfaceView.queueEvent(new ListCallbackTextRunnable(0, act, null, text, null));
        act.switchToModelDirName(text);
    }

    public static void onCopyFinished(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(0, act, act.getString(R.string.live2d_copied, text)).run();
        // The copy is not shown; only the folder list is read again.
        act.glSurfaceView.queueEvent(new ActivityStepRunnable(act, 4));
    }

    /** The share sheet for the file at text. */
    public static void onShareReady(Live2dMainActivity act, String text) {
        new ActivityActionTask(1, act).run();
        // The share starts after the loading indicator is dropped.
        FileUtils.shareFile(act, text, null);
    }

    /** The export target (text) is chosen: the waiting model is written to it. */
    public static void onPathChosen(Live2dMainActivity act, String text) {
        if (act.pendingExportDirName != null) act.exportModelDirNameAsZip(Uri.parse(text), act.pendingExportDirName);
        // Cleared even when nothing was waiting.
        act.pendingExportDirName = null;
    }

    public static void onFolderChosen(Live2dMainActivity act, String text) {
        new ActivityActionTask(2, act).run();
        // file is null here: copyModelFile reads the tree from text and chooses its own
        // destination.
        executor.execute(new FileTextCallbackTask(act, text, null, null, ModelZipImporter.SOURCE_DIR, 1));
    }

    public static void onImportFinished(Live2dMainActivity act, String text) {
        new ActivityActionTask(1, act).run();
        // An empty name list means nothing was imported, so no rescan is needed.
        if (text.isEmpty()) {
            new ActivityTextRunnable(2, act, act.getString(R.string.live2d_import_done, 0)).run();
            return;
        }
        new ActivityTextRunnable(0, act, act.getString(R.string.live2d_imported_names, text)).run();
        act.invalidateQuickSwitchModelOrderCache();
        // The new folders are picked up by a rescan on the GL thread.
        act.glSurfaceView.queueEvent(new ActivityStepRunnable(act, 4));
    }

    public static void onImportFailed(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(1, act, act.getString(R.string.live2d_import_failed, text)).run();
    }

    public static void onExportFinished(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(0, act, act.getString(R.string.live2d_export_done, text)).run();
    }

    public static void onExportFailed(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(1, act, act.getString(R.string.live2d_export_failed, text)).run();
    }

    public static void onSaveFinished(Live2dMainActivity act, String text) {
        new ActivityActionTask(1, act).run();
        new ActivityTextRunnable(2, act, act.getString(R.string.live2d_screenshot_saved, text)).run();
    }

    public static void onSaveFailed(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(1, act, act.getString(R.string.live2d_screenshot_failed, text)).run();
    }

    public static void onLoadFinished(Live2dMainActivity act, String text) {
        new ActivityActionTask(1, act).run();
    }

    public static void onLoadFailed(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(1, act, act.getString(R.string.live2d_load_failed, text)).run();
    }

    public static void onDeleteFinished(Live2dMainActivity act, String text) {
        new ActivityTextRunnable(0, act, act.getString(R.string.live2d_deleted, text)).run();
    }

    // ---- calls from outside ----

    /** The model folders changed elsewhere (LauncherActionTask 5): the open screen reads its model again. */
    public static void refreshModel() {
        Live2dMainActivity act = instance;
        // No open screen, or one already destroyed, means there is nothing to refresh.
        if (act == null || act.glSurfaceView == null) return;
        act.invalidateQuickSwitchModelOrderCache();
        act.runOnUiThread(new ActivityActionTask(8, act));
        act.runOnUiThread(new ActivityActionTask(4, act));
    }

    /** k_2 12, posted by onStart: the delegate of the open screen is set up, so its last model shows. */
    public static void onDelegateReady(LAppDelegate delegate) {
        Live2dMainActivity act = instance;
        // Skipped if the screen was replaced, its delegate changed, or it is finishing by the time
        // the post runs.
        if (act == null || act.delegate != delegate || act.isFinishing()) return;
        new ActivityActionTask(10, act).run();
    }

    /** The surface and the delegate resume or pause with the screen (LiveDisplayTask mode 1). */
    public static void applyDelegateState(LAppDelegate delegate, boolean resumed, Live2dMainActivity act) {
        if (act.glSurfaceView == null) return;
        if (resumed) {
            // Surface and delegate change state together, surface first, in both directions.
            act.glSurfaceView.onResume();
            delegate.onResume();
        } else {
            act.glSurfaceView.onPause();
            delegate.onPause();
        }
    }

    public static Thread createThread(Runnable task) {
        Thread thread = new Thread(task, "Live2dMainActivity");
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    }

    /** TaskRunnable 1: after delay, whenVisible runs unless the screen is closing; completion runs either way. */
    public static void runWithCallbacks(Live2dMainActivity act, Runnable whenVisible, Runnable completion, int delay) {
        // A positive delay reposts the same task with delay 0 after waiting; the second pass runs
        // whenVisible and completion. Example: 1200 → wait 1200 ms → run.
        if (delay > 0) {
            ThreadUtils.runOnMainThreadDelayed(new TaskRunnable(act, whenVisible, completion, 0), delay);
            return;
        }
        // completion runs even when the screen is finishing, so a chain waiting on it can still
        // end.
        if (!act.isFinishing() && whenVisible != null) whenVisible.run();
        new CallbackDispatchRunnable(0, completion).run();
    }

    /** TaskRunnable 2, on the MMD surface: the controls (option 0–5 as onControlClick, 6 resets) move the MMD model. */
    public static void applyCoreLogic(Live2dMainActivity act, int option, CoreLogic core, int[] values) {
        if (core == null) return;
        // Engine units: each press moves by 0.1 whatever MOVE_STEP_PX is.
        float step = 0.1f;
        switch (option) {
            case 0:
            case 1:
                core.setTouchTranslateX(core.getTouchTranslateX() + Math.signum(values[0]) * step);
                break;
            case 2:
            case 3:
                // Y is inverted: the down button (dy +40) lowers the touch Y by 0.1.
                core.setTouchTranslateY(core.getTouchTranslateY() - Math.signum(values[1]) * step);
                break;
            case 4:
                core.setTouchScale(core.getTouchScale() * SCALE_STEP);
                break;
            case 5:
                core.setTouchScale(core.getTouchScale() / SCALE_STEP);
                break;
            default:
                core.setTouchTranslateX(0f);
                core.setTouchTranslateY(0f);
                core.setTouchScale(1f);
                break;
        }
    }

    /** Opens the selector over the loaded items, ordered as saved (unlisted ones last, in scan order). */
    public static void onModelsLoaded(Live2dMainActivity act, ArrayList items, ArrayList pinned, String selectedDirName, ArrayList order) {
        // A screen closed while the items loaded opens nothing.
        if (act.isFinishing()) return;
        // The saved order is set only for the sort, because compareModelItems reads this field;
        // clearing it afterwards makes quickSwitchOrder rebuild its own filtered order.
        act.modelOrderCache = order;
        ArrayList<Live2dModelSelectorPopupView.ModelItem> models = new ArrayList<>(items);
        Collections.sort(models, new SwitchingComparator(1, act));
        act.modelOrderCache = null;
        Live2dModelSelectorPopupView popup = new Live2dModelSelectorPopupView(act);
        popup.setPinnedDirNames(new HashSet<String>(pinned)).setSpanCount(LAppDelegate.getModelSelectorSpanCountFromPrefs());
        int index = 0;
        // The last match wins; with no match the first item is selected.
        for (int i = 0; i < models.size(); i++) if (models.get(i).dirName.equals(selectedDirName)) index = i;
        new ActivityListTextRunnable(act, index, models, selectedDirName, popup).run();
    }

    /** The folder below modelDir (depth 6) as an imported v3 or v2 model, or null when it holds none. */
    public static ModelZipImporter.ImportedModel buildImportedModel(Live2dMainActivity act, File modelDir, String topDir, int sourceType, String sourceUrl) {
        // The model folder is looked for up to six levels below modelDir.
        File found = LAppLive2DManager.findModelDir(modelDir, 6);
        String[] names = found != null ? found.list() : null;
        if (names == null) return null;
        String v2Json = null;
        for (String name : names) {
            String lower = name.toLowerCase();
            // A .model3.json returns at once, so v3 wins over v2 in the same folder; otherwise the
            // last .model.json listed is used.
            if (lower.endsWith(".model3.json")) {
                // topDir names the import, while the absolute path points at the folder that
                // actually holds the model.
                return new ModelZipImporter.ImportedModel(topDir, LAppDelegate.MODEL_TYPE_MODEL3, sourceType, sourceUrl, name, found.getAbsolutePath(), "");
            }
            if (lower.endsWith(".model.json")) v2Json = name;
        }
        return v2Json == null ? null
            : new ModelZipImporter.ImportedModel(topDir, LAppDelegate.MODEL_TYPE_MODEL2, sourceType, sourceUrl, v2Json, found.getAbsolutePath(), "");
    }

    public static void onModelTopDir(Live2dMainActivity act, String topDir) {
        act.showImportingModelName(topDir);
    }

    /** The MMD engine points at a model (x, y on screen) or stops pointing: the status line follows. */
    public static void handleSelectionArrow(Live2dMainActivity act, float x, float y, boolean visible) {
        // Example: x 120.7 and y 40.2 give 120, 40; when pointing stops the status line is
        // emptied.
        post(new ActivityTextRunnable(2, act, visible ? (int) x + ", " + (int) y : ""));
    }

    /** The held (watermark) expressions of a model were applied again: the watermark button shows whether removal is on. */
    public static void handleWatermarkStateChanged(Live2dMainActivity act, String dirName) {
        new ActivityActionTask(7, act).run();
    }

    public static void onWatermarkConfirmed(Live2dMainActivity act, String dirName, boolean autoDetect, Set names) {
        LAppDelegate.saveWatermarkRemovalToPrefs(dirName, autoDetect);
        LAppDelegate.saveWatermarkExpressionNamesToPrefs(dirName, names);
        // The folder is shown again through the list loader so the saved choice is applied.
        if (act.glSurfaceView != null) act.glSurfaceView.queueEvent(new ActivityListTextRunnable(act, Collections.singletonList(dirName), 0, dirName, null, 0));
    }

    /** An MMD model picked in the MMD picker becomes the shown model. */
    public static void onModelPicked(Live2dMainActivity act, int index, MmdManager.ModelEntry entry) {
        // The MMD key is the .pmx path relative to the MMD root.
        act.loadMmdModel(entry.file, PmxFiles.relativeToRoot(entry.file));
    }

    private void loadMmdModel(File pmx, String key) {
        // The MMD surface is created on first use and added at index 1 of the container, above the
        // GL surface at index 0.
        if (mmdManager == null) {
            mmdManager = new MmdManager();
            ((ViewGroup) findViewById(R.id.live2d_gl_container)).addView(mmdManager.createSurfaceView(this), 1);
        }
        mmdKey = key;
        // Strips the last four characters, for example Miku.pmx gives Miku.
        currentMmdModelName = pmx.getName().substring(0, pmx.getName().length() - 4);
        setActiveModelType(LAppDelegate.MODEL_TYPE_MMD);
        new ActivityActionTask(2, this).run();
        mmdManager.setModel(pmx.getParent(), pmx.getName());
        // Listener registration and saving the selection run on the executor (runMmdModelTask).
        executor.execute(new ActivityLoadRunnable(this, key, pmx.getName(), mmdManager.scene));
    }

    /** Background: the new MMD scene reports to this screen, and the model is saved as the last one. */
    public static void runMmdModelTask(Live2dMainActivity act, String name, String text, MmdModelLoader loader) {
        if (loader != null) {
            loader.readyListener = new ActivityHolder(1, act);
            loader.sceneListener = new ActivityCallbacks(act);
            // A scene that finished loading before its listener was attached is told again, so the
            // ready report is not lost.
            if (loader.modelLoaded) loader.notifyReady(true);
        }
        // name is the MMD key, saved with the MMD type so applyScreenModelSelection can resolve
        // the .pmx later.
        act.delegate.saveLastModelSelectionToPrefs(name, LAppDelegate.MODEL_TYPE_MMD);
        post(new ActivityActionTask(0, act));
    }

    /** The MMD loader reports that its model is loaded; the labels follow. */
    public static void onModelCallback(Live2dMainActivity act, boolean isCurrent) {
        if (isCurrent) new ActivityActionTask(0, act).run();
    }

    public static void onDanceStopped(Live2dMainActivity act) {
        post(new ActivityActionTask(7, act));
    }

    /** Dance groups in the order the dance popup lists them: selected first, then pinned, then the rest. */
    public static int compareGroups(DanceGroupStore.DanceItem a, DanceGroupStore.DanceItem b) {
        return Integer.compare(groupRank(a), groupRank(b));
    }

    private static int groupRank(DanceGroupStore.DanceItem item) {
        // A group both selected and pinned ranks as selected (0).
        return item.selected ? 0 : item.pinned ? 1 : 2;
    }

    // ---- the listeners of the popups ----

    /** The selector's import menu: a zip or a folder from the documents, or an address. */
    class Live2dMainActivity$3 implements Live2dModelSelectorPopupView.OnModelImportListener {
        public final Live2dMainActivity mainActivity;

        Live2dMainActivity$3(Live2dMainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onImportFromZip() {
            // Opens the document picker for zip files through runTextTask.
            new ActivityUriRunnable(this, "application/zip", 0).run();
        }

        @Override
        public void onImportFromUrl() {
            ConfirmPopupView popup = new ConfirmPopupView(mainActivity, 0);
            popup.setTitleContent(mainActivity.getString(R.string.live2d_import_url_title), "", "https://");
            popup.confirmListener = new Live2dMainActivity$4(mainActivity, popup);
            mainActivity.bindPopup(popup, null);
        }

        @Override
        public void onImportFromDirectory() {
            // The tree picker returns a folder; its result is routed by REQUEST_IMPORT_DIR.
            mainActivity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_IMPORT_DIR);
        }

        /** Opens the documents for a file of the type text. */
        public static void runTextTask(Live2dMainActivity$3 listener, String text) {
            listener.mainActivity.openDocument(text, REQUEST_IMPORT_ZIP);
        }
    }

    class Live2dMainActivity$4 implements ConfirmListener {
        public final Live2dMainActivity mainActivity;
        public final ConfirmPopupView popup;

        public Live2dMainActivity$4(Live2dMainActivity mainActivity, ConfirmPopupView popup) {
            this.mainActivity = mainActivity;
            this.popup = popup;
        }

        @Override
        public void onConfirm() {
            String input = popup.getInputText();
            // Missing or blank input closes the dialog without importing.
            if (input == null) {
                return;
            }
            String url = input.trim();
            if (url.isEmpty()) {
                return;
            }

            Context context = mainActivity;
            Toast.makeText(context, context.getString(R.string.bookmark_importing), Toast.LENGTH_SHORT).show();
            mainActivity.showImportingModelName(mainActivity.guessDirNameFromUrl(url));
            // Download and import run off the UI thread; the importing label is cleared in finally
            // whether they succeeded or not.
            ThreadUtils.runInBackground(() -> {
                try {
                    List imported = mainActivity.importFromUrl(url);
                    mainActivity.postImportSuccess(imported);
                } catch (Exception e) {
                    mainActivity.postImportFailure(e);
                } finally {
                    mainActivity.hideImportingModelName();
                }
            });
        }
    }

    class Live2dMainActivity$7 implements Live2dModelSelectorPopupView.OnModelManageListener {
        public final Live2dMainActivity mainActivity;
        public final Live2dModelSelectorPopupView popup;

        public Live2dMainActivity$7(Live2dMainActivity mainActivity, Live2dModelSelectorPopupView popup) {
            this.mainActivity = mainActivity;
            this.popup = popup;
        }

        @Override
        public void onDeleteConfirmed(Live2dModelSelectorPopupView.ModelItem item) {
            mainActivity.deleteModelDirName(item.dirName);
        }

        @Override
        public void onBatchDeleteConfirmed(List<Live2dModelSelectorPopupView.ModelItem> items) {
            ArrayList<String> dirNames = new ArrayList<>();
            for (Live2dModelSelectorPopupView.ModelItem item : items) {
                // Null items and empty names are dropped before the delete.
                if (item != null && item.dirName != null && !item.dirName.isEmpty()) {
                    dirNames.add(item.dirName);
                }
            }
            mainActivity.deleteModelDirNames(dirNames);
        }

        @Override
        public void onExportRequested(Live2dModelSelectorPopupView.ModelItem item) {
            mainActivity.exportModelDirNameAsZip(null, item.dirName);
        }

        @Override
        public void onRefreshRequested(Live2dModelSelectorPopupView.ModelItem item) {
            final String dirName = item.dirName;
            if (dirName == null || dirName.isEmpty()) {
                return;
            }

            File thumb = LAppLive2DManager.getModelThumbnailFile(dirName);
            // Deleting first makes scheduleCaptureThumbnailIfMissing capture a new file instead of
            // keeping the old one.
            if (thumb.exists()) {
                //noinspection ResultOfMethodCallIgnored
                thumb.delete();
            }

            // Literal 3 and 2 are the v3 and v2 values that resolveModelTypeForDirName returns.
            final int refreshTargetType = mainActivity.resolveModelTypeForDirName(dirName);
            // A folder the manager indexes counts as v3 even when the type check said otherwise;
            // example: type 2 but indexed gives 3.
            final int refreshTargetType2 = refreshTargetType != 3
                && mainActivity.getLive2DManager().getModelIndexByDirName(dirName) >= 0
                ? 3
                : refreshTargetType;
            // Type 2: switch to that model; this screen does not draw it, so nothing is captured. After the
            // delay, switch back if a different, non-empty model was current before.
            if (refreshTargetType2 == 2) {
                final String currentDirName = mainActivity.getCurrentModelDirName();
                mainActivity.switchToModel2DirName(dirName, null, false);
                long captureDelayMs = mainActivity.nextRefreshCaptureDelayMs(dirName);
                ThreadUtils.runOnMainThreadDelayed(() -> {
                    if (popup != null && popup.isShow()) {
                        popup.notifyThumbnailFileUpdated(dirName);
                    }
                    // 等待结束后切回刷新前的模型
                    if (currentDirName != null && !currentDirName.isEmpty() && !currentDirName.equals(dirName)) {
                        mainActivity.switchToModelDirName(currentDirName);
                    }
                }, captureDelayMs);
                return;
            }
            // Type 0, not a model, only refreshes the card.
            if (refreshTargetType2 != 3) {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                return;
            }

            // The model shown now is kept so it can come back after the capture.
            final int prevType = mainActivity.activeModelType;
            final String prevModelDirName = mainActivity.getCurrentModelDirName();
            if (mainActivity.glSurfaceView == null) {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                return;
            }

            mainActivity.setActiveModelType(3);
            // The scene changes on the GL thread; the label refresh is posted to the surface's UI
            // queue.
            mainActivity.glSurfaceView.queueEvent(() -> {
                int index = mainActivity.getLive2DManager().getModelIndexByDirName(dirName);
                if (index >= 0) {
                    mainActivity.getLive2DManager().changeScene(index);
                    mainActivity.restoreAndSyncFromGlThread(dirName);
                }
            });
            mainActivity.glSurfaceView.post(() -> mainActivity.updateModelInfoUi(true));
            long captureDelayMs = mainActivity.nextRefreshCaptureDelayMs(dirName);
            // After the capture delay the card updates and the previous model is shown again.
            mainActivity.scheduleCaptureThumbnailIfMissing(dirName, () -> {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                if (mainActivity.glSurfaceView == null) {
                    return;
                }
                // Returning to a v2 model only restores the type and labels, since nothing is
                // drawn for it.
                if (prevType == 2) {
                    // 刷新前是 2D 模型：恢复 2D 显示及相关 UI
                    mainActivity.setActiveModelType(2);
                    mainActivity.updateModelInfoUi(true);
                    if (prevModelDirName != null && !prevModelDirName.isEmpty()) {
                        mainActivity.refreshClothesButtonForDirName(prevModelDirName, true);
                    }
                    if (mainActivity.canvasBorderView != null) {
                        mainActivity.canvasBorderView.invalidate();
                    }
                    mainActivity.queueApplyCanvasTransformOnActiveSurface();
                    return;
                }
                // Nothing is restored when no model was shown before or the refreshed one was
                // already current.
                if (prevModelDirName != null && !prevModelDirName.isEmpty() && !prevModelDirName.equals(dirName)) {
                    mainActivity.glSurfaceView.queueEvent(() -> {
                        int oldIndex = mainActivity.getLive2DManager().getModelIndexByDirName(prevModelDirName);
                        if (oldIndex >= 0) {
                            mainActivity.getLive2DManager().changeScene(oldIndex);
                            mainActivity.restoreAndSyncFromGlThread(prevModelDirName);
                        }
                    });
                    mainActivity.glSurfaceView.post(() -> mainActivity.updateModelInfoUi(true));
                }
            }, captureDelayMs);
        }

        @Override
        public void onPinnedChanged(Set<String> pinnedDirNames) {
            LAppDelegate.savePinnedModelSetToPrefs(pinnedDirNames);
        }

        @Override
        public void onOrderChanged(List<Live2dModelSelectorPopupView.ModelItem> orderedItems) {
            ArrayList<String> dirNames = new ArrayList<>();
            for (Live2dModelSelectorPopupView.ModelItem item : orderedItems) {
                dirNames.add(item.dirName);
            }
            // Saving the order and dropping the cache makes Previous and Next follow the new
            // order.
            LAppDelegate.saveModelOrderToPrefs(dirNames);
            mainActivity.invalidateQuickSwitchModelOrderCache();
        }
    }

    class Live2dMainActivity$8 extends PopupListener {
        public final Live2dMainActivity mainActivity;
        public final List items;
        public final String modelDirNameBeforePopup;
        public final Live2dModelSelectorPopupView popup;
        /**
         * One-slot array shared with $15: $15 writes the pick into it, and this listener reads and
         * clears it on dismiss.
         */
        public final String[] pendingSelectedDirName;

        public Live2dMainActivity$8(Live2dMainActivity mainActivity, List items, String modelDirNameBeforePopup, Live2dModelSelectorPopupView popup, String[] pendingSelectedDirName) {
            this.mainActivity = mainActivity;
            this.items = items;
            this.modelDirNameBeforePopup = modelDirNameBeforePopup;
            this.popup = popup;
            this.pendingSelectedDirName = pendingSelectedDirName;
        }

        @Override
        public void onShow(BasePopupView popupView) {
            // 延迟 200ms 后再为菜单生成缺失的缩略图
            ThreadUtils.runOnMainThreadDelayed(() -> mainActivity.generateMissingThumbnailsForPopup(items, modelDirNameBeforePopup, popup), 200L);
        }

        @Override
        public void beforeDismiss(BasePopupView popupView) {
            // dismiss 开始时就让缩略图生成任务中止
            mainActivity.thumbnailGenerationSeq++;
        }

        @Override
        public void onDismiss(BasePopupView popupView) {
            // 菜单关闭，缩略图生成任务中止
            mainActivity.thumbnailGenerationSeq++;

            // The pick is consumed once; with no pick the model shown before the popup comes back,
            // undoing switches made for thumbnails.
            final String selectedDirName = pendingSelectedDirName[0];
            pendingSelectedDirName[0] = null;
            if (selectedDirName != null && !selectedDirName.isEmpty()) {
                // Posted to the main thread, so the switch runs after the dismiss callbacks
                // return.
                ThreadUtils.runOnMainThread(() -> mainActivity.switchToModelDirName(selectedDirName));
            } else if (modelDirNameBeforePopup != null && !modelDirNameBeforePopup.isEmpty()) {
                ThreadUtils.runOnMainThread(() -> mainActivity.switchToModelDirName(modelDirNameBeforePopup));
            }
        }
    }

    /** The selector's pick: it waits in pendingSelectedDirName until $8 sees the popup close. */
    class Live2dMainActivity$15 implements Live2dModelSelectorPopupView.OnModelSelectListener {
        public final Live2dMainActivity mainActivity;
        public final Live2dModelSelectorPopupView popup;
        public final String[] pendingSelectedDirName = {null};

        Live2dMainActivity$15(Live2dMainActivity mainActivity, Live2dModelSelectorPopupView popup) {
            this.mainActivity = mainActivity;
            this.popup = popup;
        }

        @Override
        public void onSelect(Live2dModelSelectorPopupView.ModelItem item) {
            // The pick is stored for $8 and saved as the selector's last choice, through onResult
            // and handleText.
            new ActionRunnable(this, 0, item.dirName).run();
        }

        public static void onResult(Live2dMainActivity$15 listener, String text) {
            // Only stored; the switch waits until the popup has closed.
            listener.pendingSelectedDirName[0] = text;
            new TargetValueTask(listener, 0, text).run();
        }

        /** The selector remembers its last pick. */
        public static void handleText(Live2dMainActivity$15 listener, String text) {
            LAppDelegate.saveLastSelectedDirNameForSelectorToPrefs(text);
        }

        /** Fills the selector and shows it with its listeners. */
        public static void applyModelList(Live2dMainActivity$15 listener, List list, String text, Live2dModelSelectorPopupView popup) {
            Live2dMainActivity act = listener.mainActivity;
            // Manage, select and import listeners are attached before bindPopup shows the popup.
            popup.setModels(list).setSelectedDirName(text)
                .setOnModelManageListener(act.new Live2dMainActivity$7(act, popup))
                .setOnModelSelectListener(listener)
                .setOnModelImportListener(act.new Live2dMainActivity$3(act));
            // $8 gets the same slot as this listener, which is how the pick reaches the dismiss
            // handler.
            act.bindPopup(popup, act.new Live2dMainActivity$8(act, list, text, popup, listener.pendingSelectedDirName));
        }
    }

    /** The carousel popup's listener: it manages the cards like $7 and follows the popup's showing like $8. */
    class Live2dMainActivity$18 extends PopupListener implements Live2dModelSelectorPopupView.OnModelManageListener {
        public final Live2dMainActivity mainActivity;
        public final Live2dCarouselPopupView popup;
        public final List items;
        public final String modelDirNameBeforePopup;

        Live2dMainActivity$18(Live2dMainActivity mainActivity, Live2dCarouselPopupView popup, List items, String modelDirNameBeforePopup) {
            this.mainActivity = mainActivity;
            this.popup = popup;
            this.items = items;
            this.modelDirNameBeforePopup = modelDirNameBeforePopup;
        }

        @Override
        public void onShow(BasePopupView popupView) {
            // Thumbnail generation starts 200 ms after showing, through runPendingTask.
            ThreadUtils.runOnMainThreadDelayed(new ActivityMiscRunnable(0, this), 200L);
        }

        @Override
        public void beforeDismiss(BasePopupView popupView) {
            // Bumped at the start of dismissal so a running chain stops before the previous model
            // is restored.
            mainActivity.thumbnailGenerationSeq++;
        }

        @Override
        public void onDismiss(BasePopupView popupView) {
            new ActivityActionTask(-1, this).run();
        }

        @Override
        public void onExportRequested(Live2dModelSelectorPopupView.ModelItem item) {
            new ActivityModelNameRunnable(this, item.dirName, 0).run();
        }

        @Override
        public void onRefreshRequested(Live2dModelSelectorPopupView.ModelItem item) {
            String dirName = item.dirName;
            // The old thumbnail is removed so the capture writes a new one.
            LAppLive2DManager.getModelThumbnailFile(dirName).delete();
            // The folder's type and the current folder go along, so the refresh can return to that
            // folder afterwards.
            new ActivityListTextTask(this, popup, dirName, mainActivity.resolveModelTypeForDirName(dirName), mainActivity.getCurrentModelDirName()).run();
        }

        @Override
        public void onDeleteConfirmed(Live2dModelSelectorPopupView.ModelItem item) {
            new ActivityModelNameRunnable(this, item.dirName, 1).run();
        }

        @Override
        public void onBatchDeleteConfirmed(List<Live2dModelSelectorPopupView.ModelItem> deleted) {
            ArrayList<String> dirNames = new ArrayList<>();
            for (Live2dModelSelectorPopupView.ModelItem item : deleted) dirNames.add(item.dirName);
            mainActivity.deleteModelDirNames(dirNames);
        }

        @Override
        public void onOrderChanged(List<Live2dModelSelectorPopupView.ModelItem> orderedItems) {
            ArrayList<String> dirNames = new ArrayList<>();
            for (Live2dModelSelectorPopupView.ModelItem item : orderedItems) dirNames.add(item.dirName);
            // Saved as the model order through runListTask.
            new ActivityArgRunnable(mainActivity, 2, dirNames).run();
        }

        @Override
        public void onPinnedChanged(Set<String> pinnedDirNames) {
            LAppDelegate.savePinnedModelSetToPrefs(pinnedDirNames);
        }

        /** A card's thumbnail is taken again: the model shows (v3 on the GL thread), a v3 frame is captured (a v2 model is not drawn here), the previous model comes back. */
        public static void openModelPopup(Live2dMainActivity$18 listener, Live2dModelPopupHost host, String text, int index, String extra) {
            Live2dMainActivity act = listener.mainActivity;
            // index carries the folder's type here, not a list position.
            if (index == LAppDelegate.MODEL_TYPE_MODEL2) {
                act.switchToModel2DirName(text, null, false);
                // A v2 card waits the capture delay, but nothing is captured; runHostTask0 then
                // refreshes the card and switches back.
                ThreadUtils.runOnMainThreadDelayed(new ActivityLoadRunnable(listener, host, text, extra, 0), act.nextRefreshCaptureDelayMs(text));
            } else if (index == LAppDelegate.MODEL_TYPE_MODEL3 && act.glSurfaceView != null) {
                act.setActiveModelType(LAppDelegate.MODEL_TYPE_MODEL3);
                act.glSurfaceView.queueEvent(new ActivityArgRunnable(listener, 0, text));
                // The scene change is queued first, so the delayed capture sees the refreshed
                // model.
                act.scheduleCaptureThumbnailIfMissing(text, new ActivityImportRunnable(listener, host, text, extra, 0), act.nextRefreshCaptureDelayMs(text));
            } else if (host.isShow()) {
                host.notifyThumbnailFileUpdated(text);
            }
        }

        /** The v2 card's wait is over: the card is refreshed, the previous model comes back. */
        public static void runHostTask0(Live2dMainActivity$18 listener, Live2dModelPopupHost host, String text, String extra) {
            if (host.isShow()) host.notifyThumbnailFileUpdated(text);
            new ActivityModelNameTask(listener, extra, 0).run();
        }

        /** The v3 card is captured: the card shows it, the previous model comes back on the GL thread. */
        public static void runHostTask1(Live2dMainActivity$18 listener, Live2dModelPopupHost host, String text, String extra) {
            if (host.isShow()) host.notifyThumbnailFileUpdated(text);
            // No previous folder, the same folder, or a destroyed surface: nothing to restore.
            if (extra == null || extra.isEmpty() || extra.equals(text) || listener.mainActivity.glSurfaceView == null) return;
            listener.mainActivity.glSurfaceView.queueEvent(new ActivityArgRunnable(listener, 0, extra));
            listener.mainActivity.glSurfaceView.post(new ActivityModelNameTask(listener, extra, 1));
        }

        /** GL: the scene of text, with its saved expression. */
        public static void runNameTask0(Live2dMainActivity$18 listener, String text) {
            int index = listener.mainActivity.getLive2DManager().getModelIndexByDirName(text);
            // A folder the manager no longer indexes is left alone.
            if (index < 0) return;
            listener.mainActivity.getLive2DManager().changeScene(index);
            listener.mainActivity.restoreAndSyncFromGlThread(text);
        }

        public static void runNameTask1(Live2dMainActivity$18 listener, String text) {
            listener.mainActivity.exportModelDirNameAsZip(null, text);
        }

        public static void runNameTask2(Live2dMainActivity$18 listener, String text) {
            listener.mainActivity.deleteModelDirName(text);
        }

        /** The model shown before a v2 capture comes back. */
        public static void runNameTask3(Live2dMainActivity$18 listener, String text) {
            // An empty or missing name leaves the current model in place.
            if (text != null && !text.isEmpty()) listener.mainActivity.switchToModelDirName(text);
        }

        public static void runNameTask4(Live2dMainActivity$18 listener, String text) {
            listener.mainActivity.updateModelInfoUi(true);
        }

        /** Shown: the cards without a thumbnail get one. */
        public static void runPendingTask(Live2dMainActivity$18 listener) {
            listener.mainActivity.generateMissingThumbnailsForPopup(listener.items, listener.modelDirNameBeforePopup, listener.popup);
        }

        /** Closed: thumbnail generation stops and the model shown before comes back. */
        public static void onPopupDismissed(Live2dMainActivity$18 listener) {
            listener.mainActivity.thumbnailGenerationSeq++;
            // Returns to the model shown when the popup opened (onTextReceived), unless it is
            // already current.
            ThreadUtils.runOnMainThread(new TargetValueTask(listener, 1, listener.modelDirNameBeforePopup));
        }

        public static void onTextReceived(Live2dMainActivity$18 listener, String text) {
            // Switches only when the name differs from what is shown, avoiding a needless reload.
            if (text != null && !text.isEmpty() && !text.equals(listener.mainActivity.getCurrentModelDirName())) {
                listener.mainActivity.switchToModelDirName(text);
            }
        }
    }
}
