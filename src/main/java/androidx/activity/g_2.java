/*
 * Runs one of many small jobs chosen by the integer a, with b as the object that job works on.
 * Each case casts b to the type it expects, so an id paired with the wrong kind of object throws
 * ClassCastException when run. The jobs include flushing queued runnables, resetting drag state,
 * loading filter data, downloading a model archive from a list of mirrors, adjusting focus and
 * popups, flipping a wallpaper preview, and syncing render modes. Any id without its own case
 * hands b to a background task.
 */
package androidx.activity;

import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adblock.AdBlockClientHolder;
import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import app.allapps.menu.AllAppsTransitionController;
import app.setting.popup.BackupRestoreClickListener;
import app.launcher.PendingRunnables;
import app.util2.Clock2;
import app.filter.FilterSubscription;
import app.http.HttpResponse;
import app.wallpaper.Live2dWallpaperLayerView;
import app.wallpaper.Live2dWallpaperView;
import app.settings.DeferredTask;
import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.files.FileUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.TimedScope;
import app.tasks.DragData;
import app.tasks.DragStateMachine;
import app.tasks.StateAnimationController;
import app.io.StreamUtils;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherForEachAction;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.live2d.GLRenderer;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2dv2.LAppLive2DManager;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;
import com.dahai.browser.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class g_2 implements Runnable {
    // Selects which action run() performs.
    public final int a;
    // Object the selected action works on.
    public final Object b;

    /**
     * Stores the id and target unchecked; pairing an id with a matching target is left to the
     * caller.
     */
    public g_2(int id, Object target) {
        a = id;
        b = target;
    }

    @Override
    public final void run() {
        // Every case returns as soon as its work is done, so no case falls through into the next.
        switch (a) {
            case 3: {
                PendingRunnables pendingRunnables = (PendingRunnables) b;
                // Resumed before flush() is called, so later runnables run at once.
                pendingRunnables.resumed = true;
                pendingRunnables.flush();
                return;
            }
            case 11: {
                StateAnimationController stateAnimationController = (StateAnimationController) b;
                // Dropping the animator and flagging a new gesture, then putting the drag data
                // back to IDLE with zero settle width, makes the next drag start from a blank
                // state.
                stateAnimationController.stateAnimator = null;
                stateAnimationController.isNewGesture = true;
                DragData dragData = stateAnimationController.dragData;
                dragData.setState(DragStateMachine.DragState.IDLE);
                dragData.dragSettleWidthPx = 0;
                dragData.fullLengthPx = false;
                return;
            }
            case 14: {
                AdBlockManager adBlockManager = (AdBlockManager) b;
                LinkedHashMap<String, FilterSubscription> filterRules = AdBlockManager.filterRules;
                // The try-with-resources closes the timing scope even if loading throws. When the
                // updater is disabled, nothing is loaded.
                try (TimedScope scope = TimedScope.start("@t0:HlFIKe:    filterDataLoader ")) {
                    if (adBlockManager.filterUpdater.isEnabled()) {
                        // Each subscription in FilterUpdater.filterMap goes through a
                        // LauncherForEachAction with id 4 before the "custom" list is loaded.
                        FilterUpdater.filterMap.values().stream().forEach(new LauncherForEachAction(4, adBlockManager));
                        adBlockManager.filterManager.load("custom");
                    }
                }
                new ArrayList<>(AdBlockClientHolder.clients.values()).size();
                return;
            }
            case 16: {
                CropActivity cropActivity = (CropActivity) b;
                // Starts the crop at the activity's output width and height, with a fresh Clock2
                // and the flag set to true.
                cropActivity.cropView.startCrop(cropActivity.outputWidth, cropActivity.outputHeight, new Clock2(), true);
                return;
            }
            case 17: {
                Workspace workspace = (Workspace) b;
                // Snaps back to page 0 only when no page change is under way and the workspace is
                // not already headed to page 0. The first child then asks for focus in every case.
                if (!workspace.isPageInTransition() && workspace.getNextPage() != 0) {
                    workspace.snapToPage(0);
                }
                View childAt = workspace.getChildAt(0);
                if (childAt != null) {
                    childAt.requestFocus();
                }
                return;
            }
            case 18:
                ((BubbleTextView) b).setStayPressed(false);
                return;
            case 20: {
                // The body is read as JSON: data.name gives the model name and data.zipUrls.urls
                // the mirror list, e.g. {"data":{"name":"m","zipUrls":{"urls":["u1","u2"]}}}
                // yields name m and two URLs. Nothing happens while Launcher.instance is null.
                String message = ((HttpResponse) b).message;
                if (Launcher.instance != null) {
                    String modelName = "";
                    JSONArray jSONArray = null;
                    if (StringUtils.isNotEmpty(message)) {
                        try {
                            JSONObject data = new JSONObject(message).optJSONObject("data");
                            if (data != null) {
                                modelName = data.optString("name");
                            }
                            // Any exception during parsing is printed, and the array keeps the
                            // value it had when the throw happened; if it is still null, no
                            // download is tried.
                            jSONArray = data.optJSONObject("zipUrls").optJSONArray("urls");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jSONArray != null) {
                        // Tries each mirror in turn until one download succeeds.
                        for (int i = 0; i < jSONArray.length(); i++) {
                            String url = jSONArray.optString(i);
                            if (!StringUtils.isEmpty(url)) {
                                HttpURLConnection httpURLConnection = null;
                                InputStream inputStream = null;
                                boolean downloaded = false;
                                try {
                                    // A null connection counts as a failed mirror, and the loop
                                    // goes on to the next URL.
                                    httpURLConnection = NetworkUtils.openConnection(url);
                                    if (httpURLConnection != null) {
                                        inputStream = httpURLConnection.getInputStream();
                                        String fileName = null;
                                        try {
                                            // The name guessed from the URL is decoded and cut to
                                            // its last path segment; "." and ".." become null, and
                                            // a throw while guessing leaves the name as it stood.
                                            fileName = FileUtils.guessFileName(url, null);
                                            if (!StringUtils.isEmpty(fileName)) {
                                                fileName = new File(Uri.decode(fileName)).getName();
                                                if (".".equals(fileName) || "..".equals(fileName)) {
                                                    fileName = null;
                                                }
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                        // The archive is unpacked straight from the response
                                        // stream under the base name taken from the file name.
                                        Launcher.unzipModel(inputStream, Launcher.zipBaseName(fileName));
                                        StreamUtils.closeQuietly(inputStream);
                                        httpURLConnection.disconnect();
                                        downloaded = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StreamUtils.closeQuietly(inputStream);
                                    if (httpURLConnection != null) {
                                        httpURLConnection.disconnect();
                                    }
                                } catch (Throwable th) {
                                    StreamUtils.closeQuietly(inputStream);
                                    if (httpURLConnection != null) {
                                        httpURLConnection.disconnect();
                                    }
                                    throw th;
                                }
                                // The first mirror that succeeds ends the run. A toast with the
                                // model name and a 30 vibration follow only when the name is
                                // non-empty.
                                if (downloaded) {
                                    if (StringUtils.isEmpty(modelName)) {
                                        return;
                                    }
                                    ToastUtils.showThrottledMessage(Launcher.instance.getString(R.string.live2d_model_download_done, modelName));
                                    ToastUtils.vibrate2(30);
                                    return;
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 22:
                ((AllAppsTransitionController) b).collapseAllApps();
                return;
            case 23: {
                RecyclerView recyclerView = (RecyclerView) b;
                int unusedIndex = SettingsActivity.LauncherSettingsFragment.UNUSED_INDEX;
                // Sends action 64 to the first row only when the list does not already hold focus
                // and has at least one child.
                if (!recyclerView.hasFocus() && recyclerView.getChildCount() > 0) {
                    recyclerView.getChildAt(0).performAccessibilityAction(64, null);
                }
                return;
            }
            case 24: {
                SearchBoxLayout searchBoxLayout = (SearchBoxLayout) b;
                BasePopupView basePopupView = searchBoxLayout.suggestUrlPopup;
                // While the URL popup is showing, its pass-through touch areas are reset so that
                // they hold only the word popup.
                if (basePopupView != null && basePopupView.isShow()) {
                    searchBoxLayout.suggestUrlPopup.clearCanPassTouchArea();
                    searchBoxLayout.suggestUrlPopup.addCanPassTouchArea(searchBoxLayout.suggestWordPopup);
                }
                return;
            }
            case 25: {
                CustomWallpaperActivity customWallpaperActivity = (CustomWallpaperActivity) b;
                // The flip runs only once the view has a non-zero size, since the pivot comes from
                // its size.
                if (customWallpaperActivity.cropView != null && customWallpaperActivity.cropView.getWidth() > 0
                        && customWallpaperActivity.cropView.getHeight() > 0) {
                    // flipY is toggled so it tracks how many mirrorings have been applied.
                    customWallpaperActivity.flipY = !customWallpaperActivity.flipY;
                    float width = ((float) customWallpaperActivity.cropView.getWidth()) / 2.0f;
                    float height = ((float) customWallpaperActivity.cropView.getHeight()) / 2.0f;
                    Matrix matrix = new Matrix(customWallpaperActivity.cropView.getImageMatrix());
                    // postScale applies the flip after the current matrix, so zoom and pan are
                    // kept. For a 400x300 view the pivot is (200,150), and the image mirrors top
                    // to bottom about y=150.
                    matrix.postScale(1.0f, -1.0f, width, height);
                    customWallpaperActivity.cropView.setImageMatrix(matrix);
                }
                return;
            }
            case 26: {
                Live2dWallpaperView live2dWallpaperView = (Live2dWallpaperView) b;
                try {
                    // Any throw while stopping the motions is swallowed, so an unready manager
                    // doesn't break the caller.
                    if (live2dWallpaperView.delegate.getLive2DManager() != null) {
                        live2dWallpaperView.delegate.getLive2DManager().stopAllMotionsLoopOnGlThread();
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
            case 27: {
                LAppLive2DManager lAppLive2DManager = (LAppLive2DManager) b;
                int zeroIndex = Live2dWallpaperLayerView.ZERO_INDEX;
                if (lAppLive2DManager != null) {
                    try {
                        // Release errors are ignored; a null manager is skipped.
                        lAppLive2DManager.releaseModel();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
            case 28: {
                Live2dWallpaperLayerView live2dWallpaperLayerView = (Live2dWallpaperLayerView) b;
                // The scheduled flag is cleared before anything else, even when the view has not
                // started.
                live2dWallpaperLayerView.refreshScheduled = false;
                if (live2dWallpaperLayerView.started) {
                    // Both pending flags are read once, so each view applies one consistent
                    // snapshot.
                    boolean visible = live2dWallpaperLayerView.pendingVisibleFlag;
                    boolean active = live2dWallpaperLayerView.pendingActiveFlag;
                    View glView = live2dWallpaperLayerView.glView;
                    // For each attached view, the render mode is set to 1 when on and 0 when off.
                    // The view is resumed when it turns on from off. When it turns off from on, a
                    // clear frame is requested and one render is asked for, so the last frame is
                    // blanked.
                    if (glView != null && glView.isAttachedToWindow()) {
                        // autoAdvance holds the glView's previous on/off state, so resume and
                        // clear happen only on a change.
                        boolean wasRendering = live2dWallpaperLayerView.autoAdvance;
                        try {
                            live2dWallpaperLayerView.glView.setRenderMode(visible ? 1 : 0);
                        } catch (Throwable ignored) {
                        }
                        if (visible) {
                            if (!wasRendering) {
                                try {
                                    live2dWallpaperLayerView.glView.onResume();
                                } catch (Throwable ignored) {
                                }
                            }
                        } else if (wasRendering) {
                            GLRenderer gLRenderer = live2dWallpaperLayerView.glRenderer;
                            LAppDelegate delegate = gLRenderer != null ? gLRenderer.getDelegate() : null;
                            (delegate == null ? LAppDelegate.useLauncherInstance() : delegate).requestClearFrame();
                            live2dWallpaperLayerView.glView.requestRender();
                        }
                        live2dWallpaperLayerView.autoAdvance = visible;
                    }
                    View live2dView = live2dWallpaperLayerView.live2dView;
                    if (live2dView != null && live2dView.isAttachedToWindow()) {
                        // pendingRefresh plays for live2dView the role that autoAdvance plays for
                        // glView: it is the state before this update, and it is overwritten below.
                        boolean wasActive = live2dWallpaperLayerView.pendingRefresh;
                        try {
                            live2dWallpaperLayerView.live2dView.setRenderMode(active ? 1 : 0);
                        } catch (Throwable ignored) {
                        }
                        if (active) {
                            if (!wasActive) {
                                try {
                                    live2dWallpaperLayerView.live2dView.onResume();
                                } catch (Throwable ignored) {
                                }
                            }
                        } else if (wasActive) {
                            LAppLive2DManager lAppLive2DManager = live2dWallpaperLayerView.live2dManager;
                            if (lAppLive2DManager != null) {
                                lAppLive2DManager.requestClearFrame();
                            }
                            live2dWallpaperLayerView.live2dView.requestRender();
                        }
                        live2dWallpaperLayerView.pendingRefresh = active;
                    }
                }
                return;
            }
            default: {
                BackupRestoreClickListener backupRestoreClickListener = (BackupRestoreClickListener) b;
                // The listener is wrapped in a DeferredTask with id 1 and passed to
                // ThreadUtils.runInBackground.
                ThreadUtils.runInBackground(new DeferredTask(1, backupRestoreClickListener));
                return;
            }
        }
    }
}
