/*
 * Decides which wallpaper model the Launcher shows and in which layer, based on the persisted
 * WallpaperState and the current page. onResume reloads the state, may copy a single-screen choice
 * from LAppDelegate prefs, and calls refresh. refresh then sends MMD to loadModelAsync, Live2D to
 * startOrRefresh, and multi-screen mode to applyPage. In single-screen mode Live2D draws in a
 * full-screen Live2dWallpaperView placed at the bottom of the Launcher root layout. In
 * multi-screen mode those calls hide that view and enable the Workspace multi-person layer
 * instead. dispose releases the view and clears launcher.
 */
package com.alvaza.browser.wallpaper;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.n_2;

import app.files.ThreadUtils;

import app.tasks.BrowserTask;
import app.wallpaper.Live2dWallpaperView;
import app.wallpaper.MmdShowTask;

import com.android.launcher3.InsettableFrameLayout;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;
import com.alvaza.browser.live2d.GLRenderer;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.Live2dCarousel;

/**
 * 桌面壁纸管理器。
 *
 * 持有一个 {@link Live2dWallpaperView} 作为壁纸底层容器（添加到 Launcher
 * 根视图最底层）：
 * - mode=0（单屏）：展示持久化选择的模型
 * - mode=1（多屏）：按当前页从 state.screens 读取模型；存在 Live2D 或 MMD 模型时
 *   隐藏 Live2D 壁纸层，改由 Workspace 的多人层展示
 */
public final class WallpaperManager2 {

    private static final String TAG = "WallpaperManager";

    public static WallpaperManager2 sInstance;

    /** 当前附着的 Launcher。 */
    public Launcher launcher;
    /** 持久化的壁纸 Live2D 视图实例。 */
    public Live2dWallpaperView live2DView;

    /** 当前壁纸选择状态。 */
    public WallpaperState selection;
    /** 多屏模式下当前页码。 */
    public int currentPage = 0;
    /**
     * lastPage is set to the Live2D type shown by startOrRefresh, to 10 after a multi-screen MMD
     * hand-off, and to 0 when refresh or applyPage hides the layer.
     */
    public int lastPage = 0;
    public boolean active = false;

    /** 异步加载序号，避免旧结果覆盖新结果。 */
    public int requestCounter;

    public WallpaperManager2(Launcher activity) {
        launcher = activity;
    }

    /** 把已创建但游离的 live2DView 重新挂到 Launcher 根视图最底层。 */
    public final void attachView() {
        // The parent check means a second call never adds the same view again, since addView
        // rejects a child that already has a parent.
        if (live2DView == null || live2DView.getParent() != null) return;
        Launcher launacher = launcher;
        if (launacher == null) return;
        InsettableFrameLayout.LayoutParams lp = new InsettableFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // ignoreInsets is set so InsettableFrameLayout does not inset this child, letting the
        // wallpaper fill the window like the view from createView.
        lp.ignoreInsets = true;
        addOrThrow0(live2DView, lp, launacher);
    }

    public final Live2dWallpaperView createView() {
        Launcher launacher = launcher;
        if (launacher == null) return null;
        Live2dWallpaperView view = new Live2dWallpaperView(launacher);
        // The view starts GONE; startOrRefresh makes it visible only once it has chosen the
        // wallpaper view over the Workspace layer.
        view.setVisibility(View.GONE);
        InsettableFrameLayout.LayoutParams lp = new InsettableFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.ignoreInsets = true;
        addOrThrow0(view, lp, launacher);
        return view;
    }

    /**
     * Math.min(0, childCount) is 0 for any non-negative count, so the child always goes to index 0
     * and draws beneath every other child of rootLayout. Nothing is added when rootLayout is not a
     * ViewGroup.
     */
    private static void addOrThrow0(View child, ViewGroup.LayoutParams lp, Launcher parent) {
        if (parent != null) {
            View target = parent.rootLayout;
            if (target instanceof ViewGroup) {
                ((ViewGroup) target).addView(child, Math.min(0, ((ViewGroup) target).getChildCount()), lp);
            }
        }
    }

    /**
     * Rendering is paused before hiding so the GL view stops drawing while GONE, and the Workspace
     * layer is also turned off so neither layer stays shown.
     */
    public final void hideView() {
        if (live2DView != null) {
            live2DView.pauseRendering();
            live2DView.setVisibility(View.GONE);
        }
        if (launcher != null && launcher.workspace != null) {
            launcher.workspace.setLive2DMultiPersonLayerEnabled(false);
        }
    }

    /** 销毁当前视图，释放 GL 资源。 */
    public final void dispose() {
        Log.d(TAG, "dispose");
        if (live2DView != null) {
            // A failure while releasing is only logged; the view is still removed and dropped.
            try { live2DView.releaseResources(); } catch (Exception e) { Log.e(TAG, "live2DView onDestroy error", e); }
            View v = live2DView;
            if (v != null && v.getParent() instanceof ViewGroup)
                ((ViewGroup) v.getParent()).removeView(v);
            live2DView = null;
        }
        if (launcher != null && launcher.workspace != null) {
            launcher.workspace.setLive2DMultiPersonLayerEnabled(false);
        }
        // With launcher cleared, createView returns null and attachView does nothing until a new
        // Launcher is assigned.
        launcher = null;
        active = false;
    }

    public final void onResume() {
        Log.d(TAG, "onResume");
        selection = WallpaperState.loadFromPrefs();
        // 非多屏模式下，把 LAppDelegate 中最近选择的模型同步到持久化选择。
        if (selection.mode != 1) {
            LAppDelegate d = LAppDelegate.getInstance();
            if (d != null) {
                String dir = d.getLastModelDirNameFromPrefs();
                int type = d.getLastModelTypeFromPrefs();
                // The saved choice is rewritten only when the stored dir is non-empty, n_2.L
                // accepts the type, and the stored pick differs. For example, saved mode 0, type
                // 2, dir "a" against stored type 2, dir "b" sets singleDir to "b", clears
                // singlePmx and saves. Any mode other than 0 or 1 is also forced to 0.
                if (dir != null && !dir.isEmpty() && n_2.L(type) &&
                        (selection.mode != 0
                                || selection.singleType != type
                                || !dir.equals(selection.singleDir))) {
                    Log.d(TAG, "syncFromLive2DSelection: type=" + type + " dir=" + dir);
                    selection.mode = 0;
                    selection.singleType = type;
                    selection.singleDir = dir;
                    selection.singlePmx = null;
                    selection.active = true;
                    selection.saveToPrefs();
                }
            }
        }
        refresh();
        // 只有模型层在显示时才恢复渲染
        if (live2DView != null && live2DView.getVisibility() == View.VISIBLE) {
            live2DView.resumeRendering();
        }
    }

    /** 按当前 state / 页码重新决定加载哪个模型。 */
    public final void refresh() {
        // The increment comes before any early return, so a sequence number already handed to a
        // background MMD load stops matching requestCounter as soon as a newer refresh starts.
        requestCounter++;
        if (selection == null) return;
        if (!selection.active) {
            hideView();
            lastPage = 0;
            return;
        }
        if (selection.mode == 0) {
            int type = selection.singleType;
            if (WallpaperState.isMmdModel(type))
                loadModelAsync(selection.singleDir, selection.singlePmx);
            else if (WallpaperState.isLive2dModel(type))
                startOrRefresh(type, selection.singleDir);
            else {
                hideView();
                lastPage = 0;
            }
        } else {
            applyPage(currentPage);
        }
    }

    /** 按页选择模型，当前页无可用模型时回退到第 0 页。 */
    public final void applyPage(int index) {
        if (selection == null) return;
        // screens is keyed by page, and get returns null for a page with no entry, which falls
        // back the same way as an unsupported type. Example: page 3 empty and page 0 holding
        // Live2D shows page 0's model.
        WallpaperState.ScreenModel s = selection.screens.get(index);
        if (s == null || !WallpaperState.isSupportedModel(s.modelType))
            s = selection.screens.get(0);
        if (s == null || !WallpaperState.isSupportedModel(s.modelType)) {
            hideView(); // 全部为空：隐藏壁纸层
            lastPage = 0;
            return;
        }
        if (WallpaperState.isMmdModel(s.modelType))
            loadModelAsync(s.modelDir, s.pmxPath);
        else if (WallpaperState.isLive2dModel(s.modelType))
            startOrRefresh(s.modelType, s.modelDir);
    }

    /** 展示 Live2D 模型：多屏且存在 Live2D 模型时交给 Workspace 多人层，否则使用壁纸视图。 */
    public final void startOrRefresh(int type, String dir) {
        if (dir == null) {
            hideView();
            return;
        }
        // The scan covers every screen, not just the requested one, so in multi-screen mode one
        // Live2D page anywhere routes display to the Workspace layer.
        boolean hasLive2D = false;
        for (int i = 0, n = selection.screens.size(); i < n; i++) {
            WallpaperState.ScreenModel screen = selection.screens.valueAt(i);
            if (screen != null && WallpaperState.isLive2dModel(screen.modelType)) {
                hasLive2D = true;
                break;
            }
        }
        // 多屏模式下存在 Live2D 模型：隐藏壁纸视图并启用 Launcher 侧的多人展示层。
        if (selection.mode == 1 && hasLive2D) {
            if (live2DView != null) {
                live2DView.pauseRendering();
                live2DView.setVisibility(View.GONE);
            }
            if (launcher != null && launcher.workspace != null) {
                Workspace ws = launcher.workspace;
                ws.setLive2DMultiPersonLayerEnabled(true);
                ws.setLive2DMultiPersonLayerSuspended(false);
            }
            lastPage = type;
            return;
        }
        if (launcher != null && launcher.workspace != null) {
            launcher.workspace.setLive2DMultiPersonLayerEnabled(false);
        }
        if (live2DView == null) {
            live2DView = createView();
        }
        if (live2DView.getParent() == null)
            attachView();
        if (live2DView.getVisibility() != View.VISIBLE)
            live2DView.setVisibility(View.VISIBLE);
        Live2dWallpaperView view = live2DView;
        // The view and its renderer are kept on the same LAppDelegate, and both are switched when
        // the Launcher instance changes.
        LAppDelegate delegate = LAppDelegate.useLauncherInstance();
        if (delegate != view.delegate) {
            view.delegate = delegate;
            GLRenderer renderer = view.renderer;
            if (renderer != null) {
                renderer.setDelegate(delegate);
            }
        }
        String lastDir = view.delegate.getLastModelDirNameFromPrefs();
        int lastType = view.delegate.getLastModelTypeFromPrefs();
        // 已应用的模型与最近选择一致时只做刷新，不重新加载
        boolean same = false;
        // same is true only after the view has started once and the stored type and dir equal the
        // last applied ones; two null dirs count as equal.
        if (view.started && lastType == view.appliedType) {
            String applied = view.appliedDir;
            if (lastDir == null ? applied == null : lastDir.equals(applied)) {
                same = true;
            }
        }
        Log.d("Live2DWallpaperView",
                "startOrRefresh: last=" + lastDir + " lastType=" + lastType
                + " applied=" + view.appliedDir + " appliedType=" + view.appliedType + " same=" + same);
        if (same) {
            GLSurfaceView glView;
            // On a match nothing is reloaded. Type 3 queues a BrowserTask onto the GL thread via
            // queueEvent, type 2 restarts from the dir with any error swallowed, and other types
            // do nothing.
            if (lastType == 3 && (glView = view.glSurfaceView) != null) {
                glView.queueEvent(new BrowserTask(view, 12, lastDir));
            } else if (lastType == 2) {
                try {
                    view.startLive2dModelFromDir(lastDir);
                } catch (Throwable ignored) {}
            }
        } else {
            // The applied values are recorded before starting, so a later call with unchanged
            // prefs takes the cheaper branch above.
            view.appliedDir = lastDir;
            view.appliedType = lastType;
            if (!view.started) {
                view.started = true;
                // The carousel advances once, on the first start only (the view builds its surface when created).
                try {
                    Live2dCarousel.advanceOnBoot();
                } catch (Throwable ignored) {}
                view.startLastModel();
            } else {
                view.startLastModel();
            }
            if (lastType == 3) {
                // 视图尚未可见或未完成布局时清除已应用记录，下次重新加载
                View glView = view.glSurfaceView;
                if (glView == null || glView.getVisibility() != View.VISIBLE
                        || view.glSurfaceView.getWidth() <= 0 || view.glSurfaceView.getHeight() <= 0) {
                    view.appliedType = -1;
                    view.appliedDir = null;
                }
            }
        }
        live2DView.resumeRendering();
        lastPage = type;
    }

    /**
     * 隐藏并暂停 Live2D 壁纸层后展示 MMD 模型：多屏模式交给 Workspace 的多人层，否则异步加载。
     */
    public final void loadModelAsync(String modelPath, String preferredPmx) {
        if (modelPath == null) {
            hideView();
            return;
        }
        if (live2DView != null) {
            live2DView.pauseRendering();
            live2DView.setVisibility(View.GONE);
        }
        // In multi-screen mode the Workspace layer shows MMD models itself, so no background load
        // starts here.
        if (selection != null && selection.mode == 1) {
            if (launcher != null && launcher.workspace != null) {
                Workspace ws = launcher.workspace;
                ws.setLive2DMultiPersonLayerEnabled(true);
                ws.setLive2DMultiPersonLayerSuspended(false);
            }
            lastPage = 10;
            return;
        }
        if (launcher != null && launcher.workspace != null) {
            launcher.workspace.setLive2DMultiPersonLayerEnabled(false);
        }
        // seq is a fresh requestCounter value passed to MmdShowTask; any later refresh or load
        // bumps requestCounter again, so seq then differs from it.
        final int seq = ++requestCounter;
        ThreadUtils.runInBackground(new MmdShowTask(this,modelPath,preferredPmx,seq));
    }
}
