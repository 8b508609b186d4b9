/*
 * Hosts the launcher's wallpaper models in one full-screen layer and decides, page by page, which
 * renderer shows the current Workspace page: the Cubism3 GLSurfaceView built in the constructor, a
 * Cubism2 LAppView created on first need, or an MMD view created on first need. Page events arrive
 * through startLive2dPage, onPageScrolled, onPageScrollUpdate, onModelAdvanced and onSizeChanged.
 * Each of these refreshes the shared scroll fields, picks the model with applyScreenModel, looks
 * for a nearby MMD scene to preload, and rebuilds the render targets for the window of
 * neighbouring pages through updateMultiPersonTargets and the delegate. Scroll and page fields are
 * volatile, so values written on the UI thread are visible to other threads. The started and
 * resumed flags set the call order: startLive2dPage runs once, then onResumeView and onPauseView
 * alternate, and releaseViews tears everything down and clears started so a new start is possible.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.r0_2;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;
import com.alvaza.browser.live2d.GLRenderer;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.Live2dCarousel;
import com.alvaza.browser.live2d.Live2dTwoFingerTapDetector;
import com.alvaza.browser.live2dv2.LAppLive2DManager;
import com.alvaza.browser.live2dv2.LAppView;
import com.alvaza.browser.live2dv2.utils.android.FileManager;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.MmdWallpaperView;
import com.alvaza.browser.mmd.PmxFiles;
import com.alvaza.mmd.CoreLogic;

import app.files.FileUtils;
import app.tasks.BrowserTask;
import app.launcher2.LauncherActionTask;
import app.files.GlSurfaceRegistry;
import app.files.ThreadUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Workspace layer that hosts the wallpaper models:
 * - the Cubism3 renderer on a GLSurfaceView (created upfront)
 * - a Cubism2 LAppView (created on demand)
 * - an MMD view (created on demand)
 */
public final class Live2dWallpaperLayerView extends FrameLayout {

    /**
     * Used as a radius of 0 for windowIndices at startup, so only the clamped current page becomes
     * the first render target; it is also the first-element index when a sorted model json is
     * picked.
     */
    public static final int ZERO_INDEX = 0;

    /**
     * Length of the settle window that follows start and resume: settleUntilMillis is pushed this
     * far ahead, preloadMmdScreenModel skips MMD preloads until it passes, and scheduleSettle
     * posts settleRunnable after the same delay.
     */
    private static final long SETTLE_WINDOW_MS = 1800L;

    // ==== Model type detection ====
    private static final int MODEL_TYPE_LIVE2D = 2;
    /**
     * These codes are compared with ScreenModelSelection.modelType and returned by
     * detectModelType. Any other stored value, including 0, makes callers scan the folder to find
     * the type.
     */
    private static final int MODEL_TYPE_LIVE2D_CUBISM3 = 3;
    private static final int MODEL_TYPE_MMD = 10;

    // ==== Shared ====
    public final Launcher launcher;

    // ==== MMD ====
    public MmdWallpaperView mmdView;
    /**
     * Absolute folder path, a '|' and the pmx file name of the scene last loaded into mmdView.
     * trySwitchToMmd and preloadMmdScreenModel compare against it to avoid reloading the same
     * scene, and releaseViews clears it together with the view.
     */
    public String loadedMmdKey;

    // ==== Native Live2D ====
    public LAppView live2dView;
    public LAppLive2DManager live2dManager;
    /**
     * Folder of the Cubism2 model last loaded through LAppView on the single-model path;
     * onSizeChanged reapplies that folder's saved transform when the Cubism2 type is active.
     */
    public String currentModelDir;
    /**
     * Uptime in milliseconds until which MMD preloading is suppressed; startLive2dPage and
     * onResumeView set it to now plus SETTLE_WINDOW_MS.
     */
    public volatile long settleUntilMillis;
    /**
     * tryFadeIn runs the Cubism3 canvas fade at most once while this is true; startLive2dPage and
     * releaseViews reset it, and allowCanvasFadeIn must be set from outside before a fade can
     * start.
     */
    public volatile boolean canvasFadedIn;
    public volatile boolean allowCanvasFadeIn;
    /**
     * Keeps carouselCallback from being added twice: onResumeView adds it once, and onPauseView
     * and releaseViews remove it and clear the flag.
     */
    public boolean carouselRegistered;

    // ==== Cubism3 renderer ====
    public GLSurfaceView glView;
    /**
     * Renderer bound to glView in the constructor and built on the launcher's LAppDelegate
     * instance.
     */
    public GLRenderer glRenderer;

    // 默认按 V3 处理
    public int activeModelType = MODEL_TYPE_LIVE2D_CUBISM3;

    /** 最近一次预加载的 MMD 所在屏幕索引，用于日志 */
    public int nearestScreenIdx = -1;

    // Live2D 模型所在页，用于计算平移的 pageDelta
    public int live2dPageIndex = -1;

    // 模型变换状态
    public float modelScale = 1.0f;
    /**
     * Translation, scale and rotation are cached by applyTransformState; applyMmdTransform later
     * adds the page scroll delta to translateX before sending them to LAppView.
     */
    public float translateX;
    public float translateY;
    public float rotationDegrees;
    public boolean transformPending; // 变换已加载，可随翻页平移

    // visibility refresh
    public boolean pendingRefresh;
    /**
     * While refreshScheduled is true, further scheduleRefresh calls only overwrite the two pending
     * flags and do not post again, so a burst of calls ends in one posted refresh that sees the
     * last requested flags.
     */
    public boolean refreshScheduled;
    public boolean pendingVisibleFlag;
    public boolean pendingActiveFlag;
    public final androidx.activity.g_2 refreshRunnable = new androidx.activity.g_2(28, this);

    // Scroll tracking (Workspace scroll sync)
    public volatile int scrollOffsetX;
    /**
     * pageWidth is the Workspace scroll distance between pages 0 and 1 (computePageWidth), and
     * pageStride is the rendered view width (resolvePageWidth). The two can differ, and
     * scaleScrollOffset converts between them.
     */
    public volatile int pageWidth;
    public volatile int pageStride;
    public volatile int pageCount;
    /**
     * During a swipe currentPage is the target page, which moves ahead to the next page as soon as
     * a forward scroll leaves a page boundary. lastPageIndex is the nearest page by rounding, and
     * it drives the render-target window.
     */
    public volatile int currentPage;
    public volatile int lastPageIndex;
    public boolean autoAdvance = true;

    public final androidx.activity.b_2 settleRunnable = new androidx.activity.b_2(27, this);

    /**
     * Sees every touch first in onTouchEvent; its multi-touch state decides whether the carousel
     * double-tap check runs.
     */
    public final Live2dTwoFingerTapDetector gestureDetector = new Live2dTwoFingerTapDetector();

    // Lifecycle flags
    public boolean started;
    public boolean resumed;

    /**
     * Registered with Live2dCarousel only while resumed. The model-advanced callback goes through
     * onModelAdvanced, which ignores every page but page 0.
     */
    public final Live2dCarousel.Callback carouselCallback = new Live2dCarousel.Callback() {
        @Override
        public void onCarouselModelAdvanced(String primaryDirName) {
            onModelAdvanced(primaryDirName);
        }

        @Override
        public void onCarouselMotionEndPoll(boolean flipRequested) {
            // Reports only while page 0 is current and the Cubism3 surface exists. A Cubism2 page
            // reports the motion end at once, and any other type queues a MotionEndTask carrying
            // the flip request onto the Cubism3 render thread.
            if (currentPage == 0 && glView != null) {
                if (activeModelType == MODEL_TYPE_LIVE2D) {
                    Live2dCarousel.reportMotionEndReached(true);
                } else {
                    glView.queueEvent(new MotionEndTask(flipRequested));
                }
            }
        }
    };

    public Live2dWallpaperLayerView(Launcher launcher) {
        super(launcher);
        this.launcher = launcher;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        // The Cubism3 surface is created up front with an OpenGL ES 2 context, while LAppView and
        // the MMD view are added only when a page needs them.
        glView = new GLSurfaceView(launcher);
        glView.setEGLContextClientVersion(2);
        // 8888 alpha EGLConfig，深度 16 bit，模板 8 bit，实现透底
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        // The translucent surface format matches the alpha channel requested in the EGL config on
        // the line above.
        glView.getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        glView.setZOrderOnTop(false);
        glRenderer = new GLRenderer(LAppDelegate.useLauncherInstance());
        glView.setRenderer(glRenderer);
        // Cubism3 draws every frame, unlike LAppView, which is switched to render only when dirty
        // in ensureLive2dView.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glView.setOnTouchListener(new LayoutTouchListener(Live2dWallpaperLayerView.this, 1));
        // Added first, so the LAppView and MMD views added later come after it in the
        // FrameLayout's child order.
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 启动：读取 Workspace 的滚动/页宽/页数，注册渲染目标，选择当前页模型并启动渲染。
     */
    public final void startLive2dPage(int screenIndex, int pageCount) {
        // A second call is ignored until releaseViews clears started, so Workspace state is read
        // and targets are registered only once per start.
        if (started) return;
        started = true;
        canvasFadedIn = false;
        // The settle window opens before anything else, so the preloadMmdScreenModel call further
        // down returns early during startup; an MMD page is still shown, because applyScreenModel
        // switches to it directly.
        settleUntilMillis = SystemClock.uptimeMillis() + SETTLE_WINDOW_MS;
        int currentScroll = 0;
        int stride = 0;
        int pageW = 0;
        // Any failure while reading the Workspace leaves scroll, stride and width at 0; the
        // fallback below repairs them instead of aborting the start.
        try {
            Workspace ws = launcher.workspace;
            if (ws != null) {
                currentScroll = ws.getScrollX();
                stride = resolvePageWidth(ws, getWidth());
                pageW = computePageWidth(ws, stride);
                int count = ws.getPageCount();
                // The Workspace's page count and current page replace the arguments whenever the
                // Workspace is available, so the arguments only matter when it is null or throws.
                if (count >= 0) pageCount = count;
                screenIndex = ws.getCurrentPage();
            }
        } catch (Throwable ignored) {
        }
        // Without a usable page width, the stride falls back to this view's width, or to the
        // display width if the view is not laid out (for example 1080), and the width is forced to
        // at least 1 because later page math divides by it.
        if (pageW <= 0) {
            stride = fallbackWidth(getWidth());
            pageW = stride > 0 ? stride : 1;
        }
        if (pageCount < 0) pageCount = 0;
        if (screenIndex < 0) screenIndex = 0;
        // Clamps the page into range, for example index 5 with 3 pages becomes 2; with 0 pages
        // only negatives are fixed.
        if (pageCount > 0 && screenIndex >= pageCount) screenIndex = pageCount - 1;

        scrollOffsetX = currentScroll;
        pageWidth = pageW;
        // If no stride was found, the display-width fallback is used again, so later scroll
        // scaling has a positive divisor whenever the display width is known.
        pageStride = (stride > 0) ? stride : fallbackWidth(getWidth());
        this.pageCount = pageCount;
        currentPage = screenIndex;
        lastPageIndex = screenIndex;

        // 将当前页注册为渲染目标（带 dirNames）
        int total = Math.max(0, pageCount);
        // The total and page index are clamped again, so the first render target is a single valid
        // page (windowIndices with radius 0 returns just the clamped index, or {0} when there are
        // no pages).
        int pageIdx = Math.max(0, screenIndex);
        if (total > 0 && pageIdx >= total) pageIdx = total - 1;
        int[] initIndices = windowIndices(pageIdx, total, ZERO_INDEX);
        if (initIndices.length > 0) {
            String[] initDirNames = resolveDirNames(initIndices);
            try {
                LAppDelegate.useLauncherInstance();
                // The delegate gets the page index together with its Cubism3 folder name from
                // resolveDirNames; a page that is MMD, Cubism2 or unset gets a null name.
                LAppDelegate.getInstance().setMultiPersonRenderTargets(initIndices, initDirNames);
                LAppDelegate.getInstance().setMultiPersonActivePageIndex(pageIdx);
            } catch (Throwable ignored) {
            }
        }

        // Each external call is wrapped on its own, so a failing delegate start or carousel boot
        // does not stop the model selection and target setup that follow.
        try {
            LAppDelegate.useLauncherInstance().onStart(launcher);
        } catch (Throwable ignored) {
        }
        try {
            Live2dCarousel.advanceOnBoot();
        } catch (Throwable ignored) {
        }

        // The model is chosen before the MMD preload because preloadMmdScreenModel returns at once
        // when activeModelType is already MMD, which applyScreenModel sets.
        applyScreenModel(screenIndex);

        preloadMmdScreenModel(screenIndex, pageCount);

        // The render window grows to the current page plus one neighbour on each side, for example
        // {1,2,3} for page 2 of 5, or {0,1} for page 0.
        updateMultiPersonTargets(windowIndices(screenIndex, pageCount, 1), screenIndex);

        // The scroll position read above is pushed to both renderers, scaled from page spacing
        // into stride units.
        updateScrollState(currentScroll, pageStride, pageW, pageCount);

        if (glView != null) {
            // Cache work for the starting page runs on the Cubism3 render thread through the GL
            // surface's event queue.
            glView.queueEvent(new CacheUpdateTask(Live2dWallpaperLayerView.this, screenIndex, pageCount, 0));
        }

        // Posts settleRunnable once the settle window ends, at the same moment settleUntilMillis
        // expires.
        scheduleSettle(SETTLE_WINDOW_MS);
        applyBackgroundSettings();
    }

    /**
     * 回退到默认的 Cubism3 模型：隐藏 MMD，切换 activeModelType 并通知渲染线程。
     */
    public final void showDefaultFallback() {
        // The MMD view is paused and hidden before the early return below, so a visible MMD view
        // is put away even when the Cubism3 type is already active.
        if (mmdView != null && mmdView.getVisibility() != GONE) {
            try {
                mmdView.pauseGl();
            } catch (Throwable ignored) {
            }
            mmdView.setVisibility(GONE);
        }
        // 已在 fallback 时不重复切换
        if (activeModelType == MODEL_TYPE_LIVE2D_CUBISM3) {
            return;
        }
        // Resetting live2dPageIndex to -1 makes applyMmdTransform measure page offsets from
        // currentPage again.
        setActiveModelType(MODEL_TYPE_LIVE2D_CUBISM3);
        live2dPageIndex = -1;
        if (glView != null) {
            glView.queueEvent(new LauncherActionTask(7));
        }
        applyBackgroundSettings();
    }

    /**
     * 将当前页切换为 MMD 模型；找不到 pmx 时返回 false。
     */
    public final boolean trySwitchToMmd(int screenIndex, String dirName) {
        // Returns false without changing any state when no folder is given or no pmx file
        // resolves, so the caller can fall back to Cubism3.
        if (dirName == null || dirName.isEmpty()) return false;

        PmxFiles.PmxResult result = PmxFiles.resolvePmx(dirName);
        if (!result.isResolved()) {
            Log.w("Live2DWorkspaceLayerView", "trySwitchToMmd: no pmx for " + dirName);
            return false;
        }

        // The MMD view is created hidden on first use and shown only after a pmx has been found.
        ensureMmdView();
        setActiveModelType(MODEL_TYPE_MMD);
        if (mmdView.getVisibility() != VISIBLE) {
            mmdView.setVisibility(VISIBLE);
        }
        // Requests a refresh in which the Cubism3 surface is not wanted visible and Cubism2 is not
        // active.
        scheduleRefresh(false, false);
        Log.i("MMDwatch", "[MMDwatch] trySwitchToMmd 收面: 活动页MMD"
                + ", V3/V2 GL面降为GONE+WHEN_DIRTY dir=" + dirName);
        // When this runs from onResumeView, resumed is already true, so the MMD GL surface is
        // resumed on that path; before the first resume it is left paused.
        if (resumed) {
            try {
                mmdView.resumeForActivityIfNeeded();
            } catch (Throwable ignored) {
            }
        }
        // Scene key, for example "/m/a|a.pmx". A new key reloads the whole scene, while the same
        // key only reapplies the saved preferences for that relative path.
        String key = result.dir.getAbsolutePath() + "|" + result.file.getName();
        if (!key.equals(loadedMmdKey)) {
            mmdView.reloadScene(result.dir.getAbsolutePath(), result.file.getName(), result.relativePath);
            loadedMmdKey = key;
        } else {
            // 场景已加载：只重新应用配置
            mmdView.applyPrefsScene(result.relativePath);
        }
        return true;
    }

    /**
     * 按屏幕配置选择模型：MMD、Cubism2（LAppView）或默认的 Cubism3。
     */
    public final void applyScreenModel(int screenIndex) {
        // The page's saved selection decides the model; a missing selection or an empty folder
        // name falls back to the Cubism3 default.
        LAppDelegate.ScreenModelSelection sel = LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(screenIndex);
        if (sel == null || sel.dirName == null || sel.dirName.isEmpty()) {
            showDefaultFallback();
            return;
        }
        // Stored types 2 and 3 are trusted as they are, and a stored MMD goes straight to the MMD
        // switch. Any other value (0, for example) is settled by scanning the folder with
        // detectModelType.
        int type = sel.modelType;
        if (type == MODEL_TYPE_MMD) {
            if (!trySwitchToMmd(screenIndex, sel.dirName)) {
                showDefaultFallback();
            }
            return;
        }
        if (type != MODEL_TYPE_LIVE2D_CUBISM3 && type != MODEL_TYPE_LIVE2D) {
            type = detectModelType(sel.dirName);
        }
        // live2dPageIndex records the page that holds the Cubism2 model, so applyMmdTransform can
        // shift it by that page's distance from the scroll position.
        if (type == MODEL_TYPE_LIVE2D) {
            live2dPageIndex = screenIndex;
            // With multi-person rendering on, only the MMD view is hidden and the type is recorded
            // here; the Cubism2 model itself is loaded as a render target by
            // updateMultiPersonTargets.
            if (LAppDelegate.isMultiPersonEnabledFromPrefs()) {
                // Multi-person renderer owns Live2D drawing; keep LAppView as lifecycle/touch host only.
                if (mmdView != null && mmdView.getVisibility() != GONE) {
                    try {
                        mmdView.pauseGl();
                    } catch (Throwable ignored) {
                    }
                    mmdView.setVisibility(GONE);
                }
                setActiveModelType(MODEL_TYPE_LIVE2D);
                return;
            }
            // Live2D 模型：直接用 LAppView 加载模型 json
            String screenDirName = sel.dirName;
            // Single-model path: the json is chosen by findModelJsonName's fallback order, and the
            // view is created only once a real json file exists. After the model changes, its
            // saved transform and the wallpaper settings are applied.
            boolean activated = false;
            if (screenDirName != null && !screenDirName.isEmpty()) {
                File modelDir = com.alvaza.browser.live2d.LAppLive2DManager.getLive2dModelDir(screenDirName);
                String modelJsonName = findModelJsonName(modelDir, screenDirName);
                if (modelJsonName != null && !modelJsonName.isEmpty()) {
                    File modelJson = new File(modelDir, modelJsonName);
                    if (modelJson.isFile()) {
                        ensureLive2dView();
                        currentModelDir = screenDirName;
                        setActiveModelType(MODEL_TYPE_LIVE2D);
                        live2dManager.setCustomModelSettingPath(modelJson.getAbsolutePath());
                        live2dManager.changeModel();
                        applyTransformState(screenDirName);
                        applyWallpaperSettings();
                        if (glView != null) {
                            // A frame clear is queued on the Cubism3 render thread once LAppView
                            // has taken over the page.
                            glView.queueEvent(() -> LAppDelegate.useLauncherInstance().requestClearFrame());
                        }
                        activated = true;
                    }
                }
            }
            if (activated) {
                return;
            }
        } else if (type == MODEL_TYPE_MMD && trySwitchToMmd(screenIndex, sel.dirName)) {
            return;
        }
        // Reached by a Cubism2 folder with no usable json, a detected MMD folder with no pmx, a
        // Cubism3 or undetectable type, or a stored type that was not recognised. A Cubism3 folder
        // still reaches its renderer through the names resolveDirNames hands to the delegate, so
        // only the active type is reset here.
        showDefaultFallback();
    }

    /**
     * 按滚动位置平移 LAppView 模型；多实体渲染目标存在时由渲染器处理。
     */
    public final void applyMmdTransform(int scrollOffset, int pageWidth, int pageStride) {
        // When the Cubism2 manager holds multi-person targets, it positions the models itself, so
        // no canvas transform is sent.
        if (live2dManager != null) {
            int[] targets = live2dManager.getMultiPersonRenderTargets();
            if (targets != null && targets.length > 0) {
                return;
            }
        }
        // Runs only after applyTransformState has cached a transform and set transformPending.
        if (!transformPending || live2dView == null) return;
        // The Workspace page spacing is preferred over the view stride, and at least 1 is used; at
        // most it affects the offset, but it never becomes 0.
        int safeStride = pageWidth > 0 ? pageWidth : pageStride;
        if (safeStride <= 0) safeStride = 1;
        // live2dPageIndex 为 -1 时使用 currentPage
        int effLivePage = live2dPageIndex >= 0 ? live2dPageIndex : currentPage;
        // Worked example: model on page 2, spacing 1080, scroll 1620 gives 2160 - 1620 = 540, so
        // the model sits 540 px right of its saved position and reaches it when the scroll is
        // 2160. The product is computed in long to avoid int overflow.
        long pageDelta = (long) effLivePage * safeStride - scrollOffset;
        float dx = this.translateX + pageDelta;
        float dy = this.translateY;
        final float fScale = this.modelScale;
        final float fRot = this.rotationDegrees;
        // Values are copied into final locals first, so the queued event uses this scroll step's
        // transform even if the fields change before the GL thread runs it.
        final LAppView view = live2dView;
        live2dView.queueEvent(() -> view.setCanvasTransform(fScale, dx, dy, fRot));
    }

    /**
     * 多实体模式下以实际拥有当前页的渲染器为准，再提交可见性刷新。
     */
    public final void updateActivePageOwnership(boolean live2dOwns, boolean v3Owns) {
        // In multi-person mode the actual target lists override the caller's flags, but only when
        // one of them contains the active page. Example: Cubism3 targets {1,2,3}, active page 2
        // and no Cubism2 targets give Cubism3 true and Cubism2 false.
        if (LAppDelegate.isMultiPersonEnabledFromPrefs()) {
            final int activePage = currentPage;
            final LAppDelegate delegate = LAppDelegate.getInstance();
            // Without a delegate instance the caller's flags are scheduled unchanged.
            if (delegate == null) {
                scheduleRefresh(v3Owns, live2dOwns);
                return;
            }
            LAppDelegate.MultiPersonRenderTargets v3Targets = delegate.getMultiPersonRenderTargets();
            final int[] v3ScreenIndices = v3Targets != null ? v3Targets.screenIndices : null;
            int[] live2dIndices = live2dManager != null
                    ? live2dManager.getMultiPersonRenderTargets() : null;
            final boolean v3OwnsActivePage = LAppDelegate.isActivePageOwnedBy(v3ScreenIndices, activePage);
            final boolean live2dOwnsActivePage = LAppDelegate.isActivePageOwnedBy(live2dIndices, activePage);
            if (v3OwnsActivePage || live2dOwnsActivePage) {
                live2dOwns = live2dOwnsActivePage;
                v3Owns = v3OwnsActivePage;
            }
            scheduleRefresh(v3Owns, live2dOwns);
            return;
        }
        scheduleRefresh(v3Owns, live2dOwns);
    }

    /**
     * For each page in the window, a non-empty Cubism3 folder marks Cubism3 as an owner, and each
     * Cubism2 page whose folder holds a model json becomes a Cubism2 target. The Cubism2 manager
     * is then updated and the result goes to updateActivePageOwnership. The currentPage parameter
     * hides the field of the same name throughout this method.
     */
    public final void updateMultiPersonTargets(int[] windowIndices, int currentPage) {
        // An empty window clears the Cubism2 targets and reports that neither renderer owns the
        // page.
        if (windowIndices.length == 0) {
            updateActivePageOwnership(false, false);
            if (live2dManager != null) {
                live2dManager.setMultiPersonRenderTargets(null, null);
            }
            return;
        }

        ArrayList<Integer> resolvedIndices = new ArrayList<>();
        ArrayList<String> resolvedPaths = new ArrayList<>();
        ArrayList<String> resolvedDirNames = new ArrayList<>();

        String[] windowDirNames = resolveDirNames(windowIndices);
        boolean v3Owns = false;

        for (int i = 0; i < windowIndices.length; i++) {
            // The bounds check guards a names array shorter than the window; a null or empty name
            // means that slot is not a Cubism3 page.
            boolean v3AtSlot = i < windowDirNames.length
                    && windowDirNames[i] != null && !windowDirNames[i].isEmpty();
            if (v3AtSlot) v3Owns = true;

            int screenIndex = windowIndices[i];
            String dirName = cubism2DirName(screenIndex);
            if (dirName == null) continue;

            String modelPath = findModelFilePath(dirName);
            // A Cubism2 page whose folder has no usable model json is dropped, so it is neither a
            // target nor an owner.
            if (modelPath != null && !modelPath.isEmpty()) {
                resolvedIndices.add(screenIndex);
                resolvedPaths.add(modelPath);
                resolvedDirNames.add(dirName);
            }
        }

        // Cubism2 owns the window when at least one page resolved to a model file.
        boolean live2dOwns = !resolvedIndices.isEmpty();

        // 窗口内没有任何模型时，由默认的 Cubism3 模型占用
        if (!v3Owns && !live2dOwns && activeModelType == MODEL_TYPE_LIVE2D_CUBISM3) {
            v3Owns = true;
        }

        if (live2dOwns) {
            // LAppView and its manager are created only when a Cubism2 target exists, so windows
            // without Cubism2 pages never build that GL surface.
            ensureLive2dView();
            int[] indicesArray = new int[resolvedIndices.size()];
            String[] pathsArray = new String[resolvedPaths.size()];
            String[] dirNamesArray = new String[resolvedDirNames.size()];
            for (int i = 0; i < resolvedIndices.size(); i++) {
                indicesArray[i] = resolvedIndices.get(i);
                pathsArray[i] = resolvedPaths.get(i);
                dirNamesArray[i] = resolvedDirNames.get(i);
            }
            if (live2dManager != null) {
                live2dManager.setMultiPersonRenderTargets(indicesArray, pathsArray, dirNamesArray);
                live2dManager.setMultiPersonActivePageIndex(currentPage);
                live2dManager.setMaxMultiPersonScreenCacheSize(0);
                // 为当前页设置上次使用的纹理
                int screenIndex = -1;
                // Finds the target slot that holds the active page; for indices {1,3} and page 3
                // it is slot 1, so dirNamesArray[1] supplies the folder.
                for (int i = 0; i < indicesArray.length; i++) {
                    if (indicesArray[i] == currentPage) screenIndex = i;
                }
                if (dirNamesArray.length > 0 && screenIndex >= 0 && screenIndex < dirNamesArray.length) {
                    String curDirName = dirNamesArray[screenIndex];
                    if (curDirName != null && !curDirName.isEmpty()) {
                        String pending = LAppDelegate.getLastModel2TexturePathFromPrefs(curDirName);
                        if (pending != null && !pending.isEmpty()) {
                            // The texture path last saved for that folder is queued on the
                            // manager, so the active Cubism2 model comes back with its previous
                            // texture.
                            live2dManager.setPendingTexture(0, pending);
                        }
                    }
                }
            }
        } else {
            if (live2dManager != null) {
                live2dManager.setMultiPersonRenderTargets(null, null);
            }
        }

        // Ownership is always reported last, after the Cubism2 targets have been replaced or
        // cleared.
        updateActivePageOwnership(
                live2dOwns,
                v3Owns
        );
    }

    /**
     * Returns the consecutive pages from center-radius to center+radius, clamped to [0,
     * pageCount-1], and never an empty array. Examples: center 0, 5 pages, radius 1 gives {0,1};
     * center 4, 5 pages, radius 2 gives {2,3,4}; 0 pages gives {0}; a radius equal to a count of 4
     * or less gives every page.
     */
    public static int[] windowIndices(int center, int pageCount, int radius) {
        if (pageCount <= 0) return new int[]{0};
        if (center < 0) center = 0;
        if (center >= pageCount) center = pageCount - 1;
        if (radius < 0) radius = 0;
        int from = Math.max(0, center - radius);
        int to = Math.min(pageCount - 1, center + radius);
        int[] arr = new int[Math.max(1, to - from + 1)];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = from + i;
        }
        return arr;
    }

    /** The page's Cubism2 folder name; null for an MMD, Cubism3 or unset page. */
    private static String cubism2DirName(int screenIndex) {
        LAppDelegate.ScreenModelSelection sel =
                LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(screenIndex);
        if (sel == null || sel.dirName == null || sel.dirName.isEmpty()) return null;
        int type = sel.modelType;
        if (type == MODEL_TYPE_MMD) return null;
        // As in applyScreenModel, only an unrecognised stored type triggers a folder scan, so a
        // stored 2 is accepted without checking the folder contents.
        if (type != MODEL_TYPE_LIVE2D_CUBISM3 && type != MODEL_TYPE_LIVE2D) {
            type = detectModelType(sel.dirName);
        }
        return type == MODEL_TYPE_LIVE2D ? sel.dirName : null;
    }

    /**
     * 按索引解析各屏 dirNames 数组。
     * MMD 页面、Cubism2 页面或无配置页面填 null。
     */
    public static String[] resolveDirNames(int[] windowIndices) {
        if (windowIndices.length == 0) return new String[0];
        String[] dirNames = new String[windowIndices.length];
        for (int i = 0; i < windowIndices.length; i++) {
            LAppDelegate.ScreenModelSelection sel =
                    LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(windowIndices[i]);
            if (sel == null || sel.dirName == null || sel.dirName.isEmpty()) {
                dirNames[i] = null;
                continue;
            }
            int modelType = sel.modelType;
            if (modelType == MODEL_TYPE_MMD) {
                dirNames[i] = null;
                continue;
            }
            if (modelType != MODEL_TYPE_LIVE2D_CUBISM3 && modelType != MODEL_TYPE_LIVE2D) {
                modelType = detectModelType(sel.dirName);
            }
            // After detection only Cubism3 folders keep their names; a folder whose scan finds
            // nothing (type 0) also keeps its name, because 0 is neither MMD nor Cubism2.
            if (modelType == MODEL_TYPE_MMD || modelType == MODEL_TYPE_LIVE2D) {
                dirNames[i] = null;
                continue;
            }
            dirNames[i] = sel.dirName;
        }
        return dirNames;
    }

    /**
     * Always false when multi-person mode is off, whatever the page's selection. A null folder
     * name detects as type 0, which gives false.
     */
    public static boolean isMmdScreen(int screenIndex) {
        if (!LAppDelegate.isMultiPersonEnabledFromPrefs()) {
            return false;
        }
        LAppDelegate.ScreenModelSelection sel = LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(screenIndex);
        if (sel == null) {
            return false;
        }
        int modelType = sel.modelType;
        return modelType == MODEL_TYPE_MMD
                || (modelType != MODEL_TYPE_LIVE2D && modelType != MODEL_TYPE_LIVE2D_CUBISM3
                && detectModelType(sel.dirName) == MODEL_TYPE_MMD);
    }

    /**
     * 预加载当前页对应的 Cubism3 场景，并设为渲染目标。
     */
    public static void preloadCurrentPageScene(int currentPage, int pageCount) {
        // Static helper for a single page: it loads that page's Cubism3 scene, then sets it as the
        // only render target.
        LAppDelegate.useLauncherInstance();
        int safePageCount = pageCount >= 0 ? pageCount : 0;
        int safeCurrentPage = currentPage >= 0 ? currentPage : 0;
        if (safePageCount > 0 && safeCurrentPage >= safePageCount) {
            safeCurrentPage = safePageCount - 1;
        }
        int[] screenIndices = new int[]{safeCurrentPage};
        String[] dirNames = resolveDirNames(screenIndices);
        boolean hasGl = false;
        try {
            // eglGetCurrentContext reports the context bound to the calling thread, so scenes load
            // only when this runs on a thread with a current EGL context; the render targets below
            // are set either way.
            hasGl = EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT;
        } catch (Throwable ignored) {
        }
        if (hasGl) {
            com.alvaza.browser.live2d.LAppLive2DManager.getInstance().syncMultiPersonScreenScenes(screenIndices, dirNames);
        } else {
            Log.i("V3watch",
                    "[V3watch] preloadCurrentPageScene SKIP load screen=" + safeCurrentPage +
                    " (无EGL上下文, 避免缓存无纹理模型)");
        }
        try {
            LAppDelegate.getInstance().setMultiPersonRenderTargets(screenIndices, dirNames);
            LAppDelegate.getInstance().setMultiPersonActivePageIndex(safeCurrentPage);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 缓存 Cubism3 多屏场景：页数不超过 4 时缓存全部页，否则缓存当前页前后各 2 页。
     * 没有 EGL 上下文时跳过加载。
     */
    public static void preloadCacheScenes(int currentPage, int pageCount) {
        LAppDelegate.useLauncherInstance();
        int safeCurrentPage = currentPage >= 0 ? currentPage : 0;
        int safePageCount = pageCount >= 0 ? pageCount : 0;
        if (safePageCount > 0 && safeCurrentPage >= safePageCount) {
            safeCurrentPage = safePageCount - 1;
        }
        // Cache window: with 1 to 4 pages every page is cached (3 pages give {0,1,2}); otherwise
        // the current page and two on each side, so page 5 of 7 gives {3,4,5,6}.
        int[] cacheIndices = safePageCount > 0 && safePageCount <= 4
                ? windowIndices(0, safePageCount, safePageCount)
                : windowIndices(safeCurrentPage, safePageCount, 2);
        com.alvaza.browser.live2d.LAppLive2DManager manager = com.alvaza.browser.live2d.LAppLive2DManager.getInstance();
        String[] cacheDirNames = resolveDirNames(cacheIndices);
        // Nothing is loaded when the manager already holds scenes for exactly these pages and
        // folder names.
        if (!manager.areMultiPersonScreenScenesCached(cacheIndices, cacheDirNames)) {
            boolean hasGl = false;
            try {
                hasGl = EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT;
            } catch (Throwable ignored) {
            }
            if (hasGl) {
                manager.syncMultiPersonScreenScenes(cacheIndices, cacheDirNames);
            } else {
                Log.i("V3watch",
                        "[V3watch] preloadCacheScenes SKIP load page=" + safeCurrentPage +
                        " (无EGL上下文, 避免缓存无纹理模型)");
            }
        }
    }

    /**
     * 缓存相邻 Cubism3 场景，为当前页及相邻页创建模型，并更新渲染目标。
     */
    public final void preloadAdjacentModel3Scenes(int page, int count) {
        LAppDelegate.useLauncherInstance();
        if (page < 0) page = 0;
        if (count < 0) count = 0;
        // Two windows are built: the render window has radius 1, and the wider cache window
        // follows the same rule as preloadCacheScenes.
        int[] screenIndices = windowIndices(page, count, 1);
        int[] cacheIndices = count > 0 && count <= 4
                ? windowIndices(0, count, count)
                : windowIndices(page, count, 2);
        com.alvaza.browser.live2d.LAppLive2DManager manager = com.alvaza.browser.live2d.LAppLive2DManager.getInstance();
        String[] cacheDirNames = resolveDirNames(cacheIndices);
        // hasGl starts true and becomes false when no context is current or the EGL query throws.
        boolean hasGl = true;
        try {
            if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
                hasGl = false;
            }
        } catch (Throwable ignored) {
            hasGl = false;
        }
        if (!hasGl) {
            Log.i("V3watch",
                    "[V3watch] preloadAdjacentModel3Scenes SKIP load page=" + page +
                    " (无EGL上下文, 避免缓存无纹理模型)");
        }
        if (hasGl && !manager.areMultiPersonScreenScenesCached(cacheIndices, cacheDirNames)) {
            manager.syncMultiPersonScreenScenes(cacheIndices, cacheDirNames);
        }
        String[] dirNames = resolveDirNames(screenIndices);
        // Per-page models are created only with a current context; without one, the render targets
        // are still updated below.
        if (hasGl) {
            for (int i = 0; i < screenIndices.length; i++) {
                manager.getOrCreateMultiPersonScreenModels(screenIndices[i], i < dirNames.length ? dirNames[i] : null);
            }
        }
        // The delegate's active page comes from the currentPage field, not from the page argument.
        try {
            LAppDelegate.getInstance().setMultiPersonRenderTargets(screenIndices, dirNames);
            LAppDelegate.getInstance().setMultiPersonActivePageIndex(currentPage);
        } catch (Throwable ignored) {
        }
        updateMultiPersonTargets(screenIndices, page);
    }

    /**
     * 以当前页及相邻页重建渲染目标，并在 LAppView 渲染线程同步。
     */
    public final void refreshAdjacentTargets(int page, int count) {
        LAppDelegate.useLauncherInstance();
        if (page < 0) page = 0;
        if (count < 0) count = 0;
        // The page is clamped into range before the window is built, for example page 6 with 4
        // pages becomes 3.
        if (count > 0 && page >= count) page = count - 1;
        int[] screenIndices = windowIndices(page, count, 1);
        String[] dirNames = resolveDirNames(screenIndices);
        try {
            LAppDelegate.getInstance().setMultiPersonRenderTargets(screenIndices, dirNames);
            LAppDelegate.getInstance().setMultiPersonActivePageIndex(currentPage);
        } catch (Throwable ignored) {
        }
        updateMultiPersonTargets(screenIndices, page);
        if (live2dManager != null) {
            // The indices are copied and the Cubism2 folder names resolved before queueing to the
            // render thread, because the originals were already handed to the delegate above.
            int[] indicesCopy = screenIndices.clone();
            String[] dirNamesCopy = new String[indicesCopy.length];
            for (int i = 0; i < indicesCopy.length; i++) {
                dirNamesCopy[i] = cubism2DirName(indicesCopy[i]);
            }
            // On the render thread: the pages whose folder holds a model json become the v2 targets.
            final LAppLive2DManager manager = live2dManager;
            // On LAppView's render thread, each slot whose Cubism2 folder yields a model json path
            // becomes a v2 target; non-Cubism2 slots carry a null name, for which
            // findModelFilePath returns null, so they drop out.
            live2dView.queueEvent(() -> {
                java.util.ArrayList<Integer> targets = new java.util.ArrayList<>();
                java.util.ArrayList<String> paths = new java.util.ArrayList<>(), dirs = new java.util.ArrayList<>();
                for (int i = 0; i < indicesCopy.length && i < dirNamesCopy.length; i++) {
                    String path = findModelFilePath(dirNamesCopy[i]);
                    if (path != null) { targets.add(indicesCopy[i]); paths.add(path); dirs.add(dirNamesCopy[i]); }
                }
                int[] indices = new int[targets.size()];
                for (int i = 0; i < indices.length; i++) indices[i] = targets.get(i);
                manager.setMultiPersonRenderTargets(indices, paths.toArray(new String[0]), dirs.toArray(new String[0]));
            });
        }
    }

    /**
     * Rescales a scroll offset by fromWidth/toWidth in double precision and rounds the result.
     * Example: offset 1140 with from 1080 and to 1140 gives 1080. A non-positive offset gives 0,
     * invalid or equal widths return the offset unchanged, and results past the int range are
     * clamped to Integer.MAX_VALUE.
     */
    public static int scaleScrollOffset(int scrollOffset, int fromWidth, int toWidth) {
        if (scrollOffset <= 0) return 0;
        if (fromWidth <= 0 || toWidth <= 0 || fromWidth == toWidth) {
            return scrollOffset;
        }
        double scaled = scrollOffset * (double) fromWidth / (double) toWidth;
        if (scaled <= 0) return 0;
        if (scaled >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) Math.round(scaled);
    }

    /**
     * Returns the width if it is positive, otherwise the display width in pixels. If reading the
     * display width throws, the non-positive input comes back unchanged, so callers still check
     * for values of 0 or less.
     */
    public final int fallbackWidth(int width) {
        if (width > 0) return width;
        try {
            return launcher.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable ignored) {
            return width;
        }
    }

    /**
     * Tries the GL surface width, then this layer's width, then the Workspace width, then the
     * given fallback, and finally the display width through fallbackWidth. Each step is used only
     * when the one before is not positive.
     */
    public final int resolvePageWidth(Workspace workspace, int fallbackWidth) {
        int width = 0;
        try {
            if (glView != null) {
                width = glView.getWidth();
            }
        } catch (Throwable ignored) {
        }
        if (width <= 0) {
            try {
                width = this.getWidth();
            } catch (Throwable ignored) {
            }
        }
        if (width <= 0) {
            try {
                width = workspace.getWidth();
            } catch (Throwable ignored) {
            }
        }
        if (width <= 0) {
            width = fallbackWidth;
        }
        return fallbackWidth(width);
    }

    // 页宽取前两页的滚动位置之差，取不到时使用传入的宽度
    public static int computePageWidth(Workspace workspace, int fallbackWidth) {
        int pageCount = 0;
        try {
            pageCount = workspace.getPageCount();
        } catch (Throwable ignored) {
        }
        if (pageCount > 1) {
            try {
                // The distance is taken as an absolute value, so the order of the two pages'
                // scroll positions does not matter; a zero distance or an exception falls through
                // to the given width.
                int distance = Math.abs(workspace.getScrollForPage(1) - workspace.getScrollForPage(0));
                if (distance > 0) {
                    return distance;
                }
            } catch (Throwable ignored) {
            }
        }
        return fallbackWidth;
    }

    // 根据 dirName 判断 modelType：先查 MMD 标记，再扫描 Live2D 目录和 MMD 目录
    public static int detectModelType(String dirName) {
        if (dirName == null || dirName.isEmpty()) return 0;
        if (androidx.activity.n_2.H(dirName)) return MODEL_TYPE_MMD;
        File modelDir = com.alvaza.browser.live2d.LAppLive2DManager.getLive2dModelDir(dirName);
        // The Live2D model folder is scanned first, and only an unrecognised result (0) moves on
        // to the MMD folder of the same name.
        int t = detectModelTypeInDir(modelDir);
        if (t != 0) return t;
        modelDir = MmdManager.getMmdDir(dirName);
        return detectModelTypeInDir(modelDir);
    }

    // 扫描目录决定 modelType
    public static int detectModelTypeInDir(File dir) {
        // The checks run in order: any .model3.json makes the folder Cubism3; otherwise any other
        // json with a non-empty "model" field makes it Cubism2; otherwise a pmx file makes it MMD;
        // otherwise 0. A missing, unreadable or empty folder also gives 0.
        if (dir == null || !dir.isDirectory()) return 0;
        String[] children = dir.list();
        if (children == null || children.length == 0) return 0;

        boolean hasModel3 = false;
        boolean hasModel2 = false;
        for (String name : children) {
            String lower = name != null ? name.toLowerCase() : "";
            // Names are compared in lower case, so "A.MODEL3.JSON" counts as well.
            if (lower.endsWith(".model3.json")) {
                hasModel3 = true;
            }
        }

        if (hasModel3) {
            return MODEL_TYPE_LIVE2D_CUBISM3;
        }

        // Only regular files are tested, and the search stops at the first json that parses as a
        // Cubism2 model.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file == null || !file.isFile()) continue;
                String lower = file.getName() != null ? file.getName().toLowerCase() : "";
                if (!lower.endsWith(".json")) continue;
                if (lower.endsWith(".model3.json")) continue;
                if (isLive2dModelJson(file)) {
                    hasModel2 = true;
                    break;
                }
            }
        }
        if (hasModel2) {
            return MODEL_TYPE_LIVE2D;
        }

        return PmxFiles.hasPmxFile(dir) ? MODEL_TYPE_MMD : 0;
    }

    /**
     * Reads the whole file as UTF-8 and parses it as JSON. It is a Cubism2 model json only when
     * the "model" field is a non-empty string, so {"model":"x.moc"} passes and a json without that
     * field fails. Read or parse errors give false.
     */
    public static boolean isLive2dModelJson(File file) {
        if (!file.isFile()) return false;
        String name = file.getName() != null ? file.getName().toLowerCase() : "";
        if (!name.endsWith(".json") || name.endsWith(".model3.json")) {
            return false;
        }
        try {
            String text = new String(FileUtils.readBytes(file), StandardCharsets.UTF_8);
            JSONObject root = new JSONObject(text);
            String model = root.optString("model", "");
            return model != null && !model.isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 返回该目录下 Live2D 模型 json 的绝对路径，找不到时返回 null。
     */
    public static String findModelFilePath(String dirName) {
        // Returns null when no folder name is given, no json qualifies, or the chosen name is not
        // a regular file when it is checked.
        if (dirName == null || dirName.isEmpty()) return null;
        File modelDir = com.alvaza.browser.live2d.LAppLive2DManager.getLive2dModelDir(dirName);
        String modelName = findModelJsonName(modelDir, dirName);
        if (modelName == null || modelName.isEmpty()) return null;
        File f = new File(modelDir, modelName);
        if (!f.isFile()) return null;
        return f.getAbsolutePath();
    }

    /**
     * 从模型目录中选一个可用的 Live2D 模型 json 文件名。
     */
    public static String findModelJsonName(File modelDir, String cleanDir) {
        // Every candidate must pass isLive2dModelJson, so a plain config json in the folder is
        // never chosen even when its name matches one of the preferred patterns.
        if (modelDir == null || !modelDir.isDirectory()) return null;
        if (cleanDir == null || cleanDir.isEmpty()) return null;
        // 1. 上次使用的 json
        String last = LAppDelegate.getLastModel2SettingJsonNameFromPrefs(cleanDir);
        if (last != null && !last.isEmpty() && new File(modelDir, last).isFile()) {
            File f = new File(modelDir, last);
            if (isLive2dModelJson(f)) {
                return last;
            }
        }
        if (!modelDir.isDirectory() || cleanDir.isEmpty()) return null;
        // 2. {cleanDir}.model.json
        String byCleanDir = cleanDir + ".model.json";
        File byCleanDirFile = new File(modelDir, byCleanDir);
        if (byCleanDirFile.isFile() && isLive2dModelJson(byCleanDirFile)) {
            return byCleanDir;
        }
        // 3. model.default.json
        if (new File(modelDir, "model.default.json").isFile()
                && isLive2dModelJson(new File(modelDir, "model.default.json"))) {
            return "model.default.json";
        }
        // 4. model.json
        if (new File(modelDir, "model.json").isFile()
                && isLive2dModelJson(new File(modelDir, "model.json"))) {
            return "model.json";
        }
        // 5. 排序后的第一个可用 json
        File[] files = modelDir.listFiles();
        // An unreadable or empty folder ends the search here with null.
        if (files == null || files.length == 0) return null;
        ArrayList<String> candidates = new ArrayList<>();
        for (File file : files) {
            if (file == null || !file.isFile()) continue;
            String name = file.getName();
            String lower = name != null ? name.toLowerCase() : "";
            if (!lower.endsWith(".json")) continue;
            if (lower.endsWith(".model3.json")) continue;
            if (isLive2dModelJson(file)) {
                candidates.add(name);
            }
        }
        if (candidates.isEmpty()) return null;
        // Names are sorted in String natural order, which is case-sensitive, so "A.json" comes
        // before "b.json" and the first one is returned after a final check.
        Collections.sort(candidates, java.util.Comparator.naturalOrder());
        String first = candidates.get(ZERO_INDEX);
        if (first == null || first.isEmpty()) return null;
        File firstFile = new File(modelDir, first);
        return firstFile.isFile() && isLive2dModelJson(firstFile) ? first : null;
    }

    /** 读取该模型保存的变换状态，在 GL 线程应用；视图尚未布局时延后重试 */
    public final void applyTransformState(String dirName) {
        // Returns without change when there is no LAppView or no saved state for the folder, so
        // the previous transform stays in place.
        if (dirName == null || dirName.isEmpty()) return;
        if (live2dView == null) return;

        LAppDelegate.TransformState state = null;
        try {
            state = LAppDelegate.getInstance().loadTransformStateForModelDirName(dirName);
        } catch (Throwable ignored) {
        }
        if (state == null) return;

        int viewWidth = live2dView.getWidth();
        int viewHeight = live2dView.getHeight();
        // Before layout the view has no size, so the call posts itself to the view's message queue
        // and tries again, reloading the state, until a width and height exist.
        if (viewWidth <= 0 || viewHeight <= 0) {
            live2dView.post(() -> applyTransformState(dirName));
            return;
        }

        // 不大于 6 的基准尺寸按视图尺寸的倍数处理
        float designBaseWidthPx = state.baseWidthPx;
        float designBaseHeightPx = state.baseHeightPx;
        // Saved sizes from 0 to 6 are treated as multiples of the view size, for example 1.5 with
        // a 1080 px view gives 1620 px.
        if (designBaseWidthPx > 0 && designBaseWidthPx <= 6.0f) designBaseWidthPx *= viewWidth;
        if (designBaseHeightPx > 0 && designBaseHeightPx <= 6.0f) designBaseHeightPx *= viewHeight;
        // A base size that is non-positive, under 60 px or more than six times the view size is
        // replaced by the view size; with a 1080 px view, 50 and 7000 (over 6480) both become
        // 1080.
        float effectiveBaseWidth = (designBaseWidthPx <= 0 || designBaseWidthPx < 60.0f || designBaseWidthPx > viewWidth * 6.0f) ? viewWidth : designBaseWidthPx;
        float effectiveBaseHeight = !(designBaseHeightPx <= 0) && !(designBaseHeightPx < 60.0f) && !(designBaseHeightPx > viewHeight * 6.0f) ? designBaseHeightPx : viewHeight;

        // Cache parsed values for GL-thread application.
        modelScale = state.scale;
        // Scale, translation and rotation are only cached here, because applyMmdTransform has to
        // add the page scroll delta before they reach the canvas.
        translateX = state.translateX;
        translateY = state.translateY;
        rotationDegrees = state.rotationDegrees;
        final float fClipXFinal = state.clipTranslateXPx;
        final float fClipYFinal = state.clipTranslateYPx;
        boolean fFlipX = state.flipX;
        boolean fFlipY = state.flipY;

        // Setting transformPending lets applyMmdTransform send the cached transform from now on,
        // including on later scroll updates.
        transformPending = true;
        final LAppView view = live2dView;
        // Base size, clip offset and flip do not depend on scrolling, so they are applied once on
        // LAppView's GL thread.
        live2dView.queueEvent(() -> {
            view.setCanvasBaseSizePx(effectiveBaseWidth, effectiveBaseHeight);
            view.setCanvasClipOffsetPx(fClipXFinal, fClipYFinal);
            view.setCanvasFlip(fFlipX, fFlipY);
        });
        applyMmdTransform(this.scrollOffsetX, this.pageWidth, this.pageStride);
    }

    private void setActiveModelType(int modelType) {
        activeModelType = modelType;
    }

    /**
     * 记录待应用的可见性，并在主线程合并为一次刷新。
     */
    public final void scheduleRefresh(boolean wantV3Visible, boolean wantLive2dActive) {
        // The last call wins: the flags are overwritten on every call, and only the first call
        // since the refresh was scheduled posts refreshRunnable.
        pendingVisibleFlag = wantV3Visible;
        pendingActiveFlag = wantLive2dActive;
        if (!refreshScheduled) {
            refreshScheduled = true;
            post(refreshRunnable);
        }
    }

    /**
     * 将壁纸背景、重力漂移和翻转设置应用到 LAppView。
     */
    public final void applyWallpaperSettings() {
        LAppView view = live2dView;
        if (view == null) return;

        // background
        File wf = FileUtils.getWallpaperFile();
        // The background path is set only when the custom wallpaper is enabled and its file exists
        // and is not empty; otherwise null is passed.
        String bgPath = Launcher.isCustomWallpaperEnabled() && wf.exists() && wf.length() > 0L
                ? wf.getAbsolutePath() : null;

        // drift config
        SharedPreferences prefs = LauncherFlags.getPrefs();
        boolean driftEnabled = prefs.getBoolean("custom_wallpaper_gravity_drift", true);
        // Sensitivity defaults to 150 and is clamped to 0..200, so a stored 250 becomes 200.
        int sensPct = prefs.getInt("custom_wallpaper_gravity_drift_sensitivity", 150);
        if (sensPct < 0) {
            sensPct = 0;
        } else if (sensPct > 200) {
            sensPct = 200;
        }
        // Maximum drift defaults to 14 dp and is clamped to 0..60 dp before conversion to pixels.
        int maxDp = prefs.getInt("custom_wallpaper_gravity_drift_max_offset_dp", 14);
        if (maxDp < 0) {
            maxDp = 0;
        } else if (maxDp > 60) {
            maxDp = 60;
        }
        float maxPx = LauncherFlags.dpToPx(maxDp);

        // flip
        boolean flipX = prefs.getBoolean("custom_wallpaper_transform_flip_x", false);

        // Any failure from the view setters is swallowed, so one bad setting does not stop a model
        // switch.
        try {
            view.updateBackground(bgPath);
            view.setBackgroundGravityDriftConfig(driftEnabled, sensPct, maxPx, 0f);
            view.setBackgroundFlipX(flipX);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Idempotent: the view and its manager are built only once until releaseViews clears mmdView.
     */
    public final void ensureMmdView() {
        if (mmdView != null) return;
        Context context = getContext();
        MmdManager manager = new MmdManager();
        Context appContext = manager.context = context.getApplicationContext();
        // The CoreLogic core is created only when the manager has none and an application context
        // exists.
        if (manager.core == null && appContext != null) {
            manager.core = new CoreLogic(manager.context);
        }
        mmdView = new MmdWallpaperView(launcher, manager);
        // Starts hidden, and only trySwitchToMmd makes it visible; a preload fills its scene
        // without changing that.
        mmdView.setVisibility(GONE);
        addView(mmdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns early only when both the view and its manager exist; otherwise a new pair is built
     * and linked.
     */
    public final void ensureLive2dView() {
        if (live2dView != null && live2dManager != null) return;
        FileManager.init(getContext().getApplicationContext());

        live2dManager = new LAppLive2DManager();
        live2dView = new LAppView(launcher);
        // LAppView uses an OpenGL ES 1 context, unlike the ES 2 Cubism3 surface, with the same
        // 8888 alpha, 16-bit depth and 8-bit stencil config.
        live2dView.setEGLContextClientVersion(1);
        live2dView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        live2dView.getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        // Asks GLSurfaceView to keep the EGL context across pause, so loaded model textures can
        // survive onPauseView where the device allows it.
        live2dView.setPreserveEGLContextOnPause(true);
        live2dView.setZOrderOnTop(false);

        // The view and manager keep references to each other, so both must be replaced together.
        live2dView.setLive2DManager(live2dManager);
        live2dManager.setView(live2dView);

        live2dView.startAccel(launcher);
        // Frames are drawn only when a render is requested, unlike the continuous Cubism3 surface.
        live2dView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        live2dView.setOnTouchListener(new LayoutTouchListener(Live2dWallpaperLayerView.this, 1));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        live2dView.setLayoutParams(lp);
        live2dView.setVisibility(VISIBLE);
        addView(live2dView, lp);
    }

    public final void onResumeView() {
        // Runs once per pause and only after startLive2dPage; a second resume without a pause does
        // nothing.
        if (started && !resumed) {
            resumed = true;
            if (!carouselRegistered) {
                carouselRegistered = true;
                Live2dCarousel.addCallback(carouselCallback);
            }
            // Here an MMD page means multi-person mode is on and the current page resolves to MMD;
            // on such a page the Cubism2 and Cubism3 surfaces are not resumed.
            boolean mmdActiveOnResume = isMmdScreen(currentPage);
            boolean hadMultiPersonScreenScenes;
            try {
                com.alvaza.browser.live2d.LAppLive2DManager manager = com.alvaza.browser.live2d.LAppLive2DManager.getInstance();
                // If the cache does not already hold exactly the scenes for the current page and
                // its neighbours, every multi-person scene is cleared, so scenes left from before
                // the pause are not reused for a different window.
                int[] initIndices = windowIndices(currentPage, pageCount, 1);
                if (initIndices.length > 0) {
                    hadMultiPersonScreenScenes = manager.areMultiPersonScreenScenesCached(initIndices, resolveDirNames(initIndices));
                } else {
                    hadMultiPersonScreenScenes = false;
                }
            } catch (Throwable ignored) {
                hadMultiPersonScreenScenes = false;
            }
            // 缓存与当前窗口不一致时清空多屏场景缓存
            if (!hadMultiPersonScreenScenes) {
                try {
                    com.alvaza.browser.live2d.LAppLive2DManager.getInstance().clearMultiPersonScreenScenes();
                } catch (Throwable ignored) {
                }
            }

            if (live2dView != null && !mmdActiveOnResume) {
                try {
                    GlSurfaceRegistry.resume(live2dView);
                } catch (Throwable ignored) {
                }
                try {
                    if (live2dManager != null) {
                        live2dManager.onResume();
                    }
                } catch (Throwable ignored) {
                }
            }

            if (glView != null) {
                if (glView.getVisibility() == VISIBLE && !mmdActiveOnResume) {
                    try {
                        GlSurfaceRegistry.resume(glView);
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    LAppDelegate.useLauncherInstance();
                    int sw = this.scrollOffsetX;
                    int pw = this.pageWidth;
                    int ps = this.pageStride;
                    int pc = this.pageCount;
                    // Stored values are repaired before use: scroll at least 0, stride from the
                    // view or display width and at least 1, page count at least 0.
                    if (sw < 0) sw = 0;
                    if (ps <= 0) ps = fallbackWidth(getWidth());
                    if (ps <= 0) ps = 1;
                    if (pc < 0) pc = 0;
                    // Example: scroll 2160, stride 1080 and page spacing 1140 give 2160 × 1080 /
                    // 1140, about 2046 px, in stride units.
                    int wScaled = scaleScrollOffset(sw, ps, pw <= 0 ? ps : pw);
                    LAppDelegate.getInstance().setMultiPersonScrollState(wScaled, ps, ps, pc);
                    LAppDelegate.getInstance().onResume();
                } catch (Throwable ignored) {
                }
                // Layout work is queued on the Cubism3 thread only when the current page is not an
                // MMD page.
                if (glView != null && !isMmdScreen(currentPage)) {
                    int curPage = this.currentPage;
                    int pc = this.pageCount;
                    glView.queueEvent(new LayoutTask(Live2dWallpaperLayerView.this, curPage, pc, ZERO_INDEX));
                }
            }
            // The page model is reapplied after resume; because resumed is already true, an MMD
            // page also gets its GL resumed inside trySwitchToMmd.
            applyScreenModel(currentPage);
            // The settle window restarts, so MMD preloads wait again after each resume.
            settleUntilMillis = SystemClock.uptimeMillis() + SETTLE_WINDOW_MS;
            scheduleSettle(SETTLE_WINDOW_MS);
            applyBackgroundSettings();
            // Applies a carousel advance that arrived while paused; onModelAdvanced ignores a null
            // or empty name and any page other than 0.
            onModelAdvanced(Live2dCarousel.consumePendingDirName());
        }
    }

    /**
     * Any pending settle is removed first, so at most one is queued; a delay of 0 or less posts it
     * for the next loop pass.
     */
    public final void scheduleSettle(long delayMs) {
        removeCallbacks(settleRunnable);
        if (delayMs <= 0) {
            post(settleRunnable);
        } else {
            postDelayed(settleRunnable, delayMs);
        }
    }

    /**
     * 切换到指定页：更新页索引、模型、MMD 预加载和多实体渲染目标。
     */
    public final void onPageScrolled(int screenIndex, int pageCount) {
        // Ignored before start or without the Cubism3 surface; negative values are raised to 0 but
        // not clamped to the page count.
        if (!started || glView == null) return;
        int safeScreen = screenIndex >= 0 ? screenIndex : 0;
        int safePageCount = pageCount >= 0 ? pageCount : 0;
        currentPage = safeScreen;
        lastPageIndex = safeScreen;
        this.pageCount = safePageCount;
        try {
            LAppDelegate.getInstance().setMultiPersonActivePageIndex(safeScreen);
        } catch (Throwable ignored) {
        }
        // The order matches startLive2dPage: model choice first, so the MMD preload sees the new
        // active type, then the radius-1 target window, then the GL event.
        applyScreenModel(safeScreen);
        preloadMmdScreenModel(safeScreen, safePageCount);
        updateMultiPersonTargets(windowIndices(safeScreen, safePageCount, 1), safeScreen);
        glView.queueEvent(new EventRunnable(Live2dWallpaperLayerView.this, safeScreen, safePageCount, ZERO_INDEX));
    }

    /**
     * 预加载离当前页最近的 MMD 模型；活动模型是 MMD 或处于启动稳定窗口内时跳过。
     */
    public final void preloadMmdScreenModel(int fromPage, int pageCount) {
        // Skipped while MMD is the active type or while the settle window is open.
        if (activeModelType == MODEL_TYPE_MMD) return;
        if (SystemClock.uptimeMillis() < settleUntilMillis) {
            Log.i("MMDwatch", "[MMDwatch] preloadMmdScreenModel SKIP resume-settle fromPage=" + fromPage);
            return;
        }
        nearestScreenIdx = -1;
        String nearestDirName = null;
        if (pageCount > 0) {
            int center = fromPage < 0 ? 0 : fromPage;
            if (center >= pageCount) center = pageCount - 1;
            // 页数不超过 4 时扫描全部页，否则扫描前后各 2 页
            int screenRadius = (pageCount <= 4) ? pageCount : 2;
            // For example 9 pages centered on 4 scan {2,3,4,5,6}, while 3 pages scan all of
            // {0,1,2}.
            int[] scanIndices = windowIndices(center, pageCount, screenRadius);
            int nearestDist = Integer.MAX_VALUE;
            for (int idx : scanIndices) {
                LAppDelegate.ScreenModelSelection sel = LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(idx);
                if (sel == null || sel.dirName == null
                        || sel.dirName.isEmpty()) continue;
                int modelType = sel.modelType;
                // Same MMD test as isMmdScreen, but here it holds whether or not multi-person mode
                // is enabled.
                boolean isMmd = modelType == MODEL_TYPE_MMD
                        || (modelType != MODEL_TYPE_LIVE2D && modelType != MODEL_TYPE_LIVE2D_CUBISM3
                        && detectModelType(sel.dirName) == MODEL_TYPE_MMD);
                if (isMmd) {
                    int dist = Math.abs(idx - center);
                    // The strict comparison keeps the first nearest page found, so with the center
                    // at 3 and MMD on pages 1 and 5, page 1 wins.
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearestDirName = sel.dirName;
                        nearestScreenIdx = idx;
                    }
                }
            }
        }
        if (nearestDirName == null) return;
        PmxFiles.PmxResult result = PmxFiles.resolvePmx(nearestDirName);
        if (!result.isResolved()) return;
        // 相同场景已加载时不重复 reload
        String key = result.dir.getAbsolutePath() + "|" + result.file.getName();
        // nearestScreenIdx is updated even when the scene is already loaded and nothing is fired.
        if (key.equals(loadedMmdKey)) return;
        // Loads the scene into the MMD view without changing its visibility, so the next switch to
        // that page can reuse it through loadedMmdKey.
        ensureMmdView();
        Log.i("MMDwatch", "[MMDwatch] preloadMmdScreenModel FIRE dir=" + nearestDirName + " fromPage=" + fromPage + " nearestIdx=" + nearestScreenIdx);
        mmdView.reloadScene(result.dir.getAbsolutePath(), result.file.getName(), result.relativePath);
        loadedMmdKey = key;
    }

    /**
     * Workspace 滚动时更新目标页（向前滚动时提前到下一页）和停靠页，并同步滚动状态。
     */
    public final void onPageScrollUpdate(int offset, int pageWidth, int pageCount) {
        // Negative offsets, from overscroll for example, are treated as 0.
        int newOffset = offset < 0 ? 0 : offset;

        Workspace workspace = null;
        try {
            workspace = launcher.workspace;
        } catch (Throwable ignored) {
        }

        // Page count and widths are read again from the Workspace on every update, replacing the
        // arguments; the arguments are used only if the Workspace is missing or throws.
        int pageTurn = this.pageStride;
        if (workspace != null) {
            try {
                int count = workspace.getPageCount();
                if (count >= 0) pageCount = count;
                pageTurn = resolvePageWidth(workspace, getWidth());
                pageWidth = computePageWidth(workspace, pageTurn);
            } catch (Throwable ignored) {
            }
        }
        // Same fallback as at startup: view or display width, then at least 1 for the divisions
        // below.
        if (pageWidth <= 0) {
            pageWidth = fallbackWidth(getWidth());
            pageTurn = pageWidth;
        }
        if (pageWidth <= 0) pageWidth = 1;
        if (pageTurn <= 0) pageTurn = fallbackWidth(getWidth());
        if (pageTurn <= 0) pageTurn = 1;
        if (pageCount < 0) pageCount = 0;

        // The previous values are kept before the fields are overwritten, because the change
        // checks below compare against them.
        final int oldOffset = this.scrollOffsetX;
        final int oldPageWidth = this.pageWidth;
        final int oldPageCount = this.pageCount;

        this.scrollOffsetX = newOffset;
        this.pageWidth = pageWidth;
        this.pageStride = pageTurn;
        this.pageCount = pageCount;

        // Worked example with spacing 1080 and 5 pages: moving from 1000 to 1200 gives floor 1 and
        // round (540+1200)/1080 = 1, and because it scrolls forward the target is 2. Moving back
        // from 1300 to 1200 gives target 1. At 2160 the scroll is aligned, so floor, round and
        // target are all 2.
        final boolean aligned = pageWidth > 0 && (newOffset % pageWidth) == 0;
        int floorPage = (pageWidth > 0) ? (newOffset / pageWidth) : 0;
        int roundPage = (pageWidth > 0) ? ((pageWidth / 2 + newOffset) / pageWidth) : 0;
        final boolean scrollingForward = newOffset > oldOffset;

        if (floorPage < 0) floorPage = 0;
        if (roundPage < 0) roundPage = 0;
        if (pageCount > 0 && floorPage >= pageCount) floorPage = pageCount - 1;
        if (pageCount > 0 && roundPage >= pageCount) roundPage = pageCount - 1;

        // Going forward, the target advances to the next page as soon as the scroll leaves a
        // boundary; going backward it stays on the floor page until a boundary is reached.
        int targetPage = floorPage;
        if (!aligned && pageCount > 0 && scrollingForward && floorPage + 1 < pageCount) {
            targetPage = floorPage + 1;
        }

        // A change in page count or spacing also counts as a change, so resizes and added pages
        // re-run the target and idle work even when the index is the same.
        boolean targetChanged = (targetPage != this.currentPage) || (pageCount != oldPageCount) || (pageWidth != oldPageWidth);
        boolean idleChanged = (roundPage != this.lastPageIndex) || (pageCount != oldPageCount) || (pageWidth != oldPageWidth);

        if (started && glView != null) {
            if (targetChanged) {
                this.currentPage = targetPage;
                // 只有停在整页上时才切换模型
                if (aligned && floorPage == targetPage) {
                    applyScreenModel(targetPage);
                }
                // Cache work for the new target runs on the Cubism3 thread even mid-swipe, before
                // the model itself switches.
                glView.queueEvent(new CacheUpdateTask(Live2dWallpaperLayerView.this, targetPage, pageCount, 1));
                try {
                    preloadMmdScreenModel(targetPage, pageCount);
                } catch (Throwable ignored) {
                }
            }

            // The render window follows the rounded page, so during a swipe the targets move to
            // the next window once the scroll passes the halfway point.
            if (idleChanged) {
                this.lastPageIndex = roundPage;
                updateMultiPersonTargets(windowIndices(roundPage, pageCount, 1), roundPage);
                glView.queueEvent(new LayoutTask(Live2dWallpaperLayerView.this, roundPage, pageCount, 1));
            }
        }

        // Only a Cubism2 page's canvas follows the scroll here; applyMmdTransform still does
        // nothing when multi-person targets exist.
        if (this.activeModelType == MODEL_TYPE_LIVE2D) {
            applyMmdTransform(newOffset, pageWidth, pageTurn);
        }

        // Converts Workspace spacing into stride units: with spacing 1140 and stride 1080, a
        // one-page scroll of 1140 becomes exactly 1080, one stride, for both renderers.
        int scaledOffset = scaleScrollOffset(newOffset, pageTurn, pageWidth);
        try {
            LAppDelegate.useLauncherInstance();
            LAppDelegate.getInstance().setMultiPersonScrollState(scaledOffset, pageTurn, pageTurn, pageCount);
        } catch (Throwable ignored) {
        }
        try {
            if (live2dManager != null) {
                live2dManager.setMultiPersonScrollState(scaledOffset, pageTurn, pageTurn);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 轮播切换模型：只在第 0 页生效。
     */
    public final void onModelAdvanced(String primaryDirName) {
        // Only page 0 reacts; on any other page the advance is ignored here.
        if (primaryDirName == null || primaryDirName.isEmpty()) return;
        if (currentPage != 0) return;
        final int liveIdx = currentPage;
        final int pageCount = this.pageCount;
        applyScreenModel(liveIdx);
        updateMultiPersonTargets(windowIndices(liveIdx, pageCount, 1), liveIdx);
        GLSurfaceView gv = glView;
        if (gv == null) return;
        // The layout task is queued only when the Cubism3 surface exists, after the model and
        // targets have been updated.
        gv.queueEvent(new LayoutTask(Live2dWallpaperLayerView.this, liveIdx, pageCount, 2));
    }

    /**
     * Same scaling as onPageScrollUpdate; a page width of 0 or less falls back to the stride,
     * which leaves the offset unscaled.
     */
    public final void updateScrollState(int scrollOffset, int stride, int pageWidth, int pageCount) {
        if (scrollOffset < 0) scrollOffset = 0;
        if (stride <= 0) stride = 1;
        if (pageWidth <= 0) pageWidth = stride;
        try {
            int scaledOffset = scaleScrollOffset(scrollOffset, stride, pageWidth);
            LAppDelegate.useLauncherInstance();
            LAppDelegate.getInstance().setMultiPersonScrollState(scaledOffset, stride, stride, Math.max(0, pageCount));
        } catch (Throwable ignored) {
        }
        try {
            if (live2dManager != null) {
                int scaledOffset = scaleScrollOffset(scrollOffset, stride, pageWidth);
                live2dManager.setMultiPersonScrollState(scaledOffset, stride, stride);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * On resize the scroll and page state is read again from the Workspace, falling back to the
     * new width when the Workspace is missing or throws.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int currentScroll = 0;
        int pageW = w;
        int pageTurn = w;
        int count = 0;
        int cur = 0;
        try {
            Workspace ws = launcher.workspace;
            if (ws != null) {
                currentScroll = ws.getScrollX();
                pageTurn = resolvePageWidth(ws, w);
                pageW = computePageWidth(ws, pageTurn);
                count = ws.getPageCount();
                cur = ws.getCurrentPage();
            }
        } catch (Throwable ignored) {
        }
        scrollOffsetX = Math.max(0, currentScroll);
        pageWidth = pageW <= 0 ? 1 : pageW;
        pageStride = pageTurn > 0 ? pageTurn : fallbackWidth(w);
        pageCount = Math.max(0, count);
        // The Workspace current page is kept at 0 or more but is not clamped to the page count
        // here.
        currentPage = Math.max(0, cur);
        try {
            LAppDelegate.getInstance().setMultiPersonActivePageIndex(currentPage);
        } catch (Throwable ignored) {
        }
        updateScrollState(scrollOffsetX, pageStride, pageWidth, pageCount);
        // The Cubism2 base size depends on the view size, so the saved transform is recalculated
        // for the new dimensions.
        if (activeModelType == MODEL_TYPE_LIVE2D) {
            applyTransformState(currentModelDir);
        }
        if (started && glView != null) {
            int page = currentPage;
            int total = pageCount;
            glView.queueEvent(new EventRunnable(Live2dWallpaperLayerView.this, page, total, 1));
            // A delay of 0 posts the settle for the next loop pass instead of waiting for the full
            // window.
            scheduleSettle(0L);
        }
    }

    // ==== Canvas fade-in ====
    public void setAllowCanvasFadeIn(boolean allow) {
        allowCanvasFadeIn = allow;
    }

    /**
     * Fades at most once until the flags are reset, only on page 0 and only after
     * setAllowCanvasFadeIn(true).
     */
    public final void tryFadeIn(int currentPage) {
        if (!allowCanvasFadeIn || canvasFadedIn) return;
        // 只在第 0 页触发
        if (currentPage != 0) return;
        try {
            LAppDelegate.useLauncherInstance();
            com.alvaza.browser.live2d.LAppView v3 = LAppDelegate.getInstance().getView();
            // Both flags change only when the Cubism3 view exists, so a call made before that view
            // is ready can be retried later.
            if (v3 != null) {
                v3.startCanvasFadeIn();
                canvasFadedIn = true;
                allowCanvasFadeIn = false;
            }
        } catch (Throwable ignored) {
        }
    }

    // 停止并释放所有视图和 GL 资源
    public final void releaseViews() {
        // Clearing started first makes the page and scroll handlers skip their GL work and lets
        // startLive2dPage run again later.
        started = false;
        resumed = false;
        canvasFadedIn = false;
        if (carouselRegistered) {
            carouselRegistered = false;
            Live2dCarousel.removeCallback(carouselCallback);
        }
        // The MMD view is released, removed and dropped together with its scene key, so the next
        // use builds a fresh view and reloads the scene.
        if (mmdView != null) {
            try {
                mmdView.release();
            } catch (Throwable ignored) {
            }
            try {
                removeView(mmdView);
            } catch (Throwable ignored) {
            }
            mmdView = null;
            loadedMmdKey = null;
        }
        // Pending settle and refresh posts are removed, so neither runs against views that are
        // being torn down.
        try {
            removeCallbacks(settleRunnable);
        } catch (Throwable ignored) {
        }
        try {
            removeCallbacks(refreshRunnable);
        } catch (Throwable ignored) {
        }
        // release LAppView GL resources on the render thread, then wait up to 3 seconds for the worker
        if (live2dView != null) {
            try {
                final LAppLive2DManager mgr = live2dManager;
                live2dView.queueEvent(new androidx.activity.g_2(27, mgr));
            } catch (Throwable ignored) {
            }
            final LAppView view = live2dView;
            final CountDownLatch latch = new CountDownLatch(1);
            // The background task counts the latch down; the UI thread waits at most 3 seconds and
            // continues on timeout or interrupt.
            ThreadUtils.runInBackground(new BrowserTask(view, 13, latch));
            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            try {
                removeView(live2dView);
            } catch (Throwable ignored) {
            }
            // Both references are dropped, so ensureLive2dView builds a new view and manager on
            // the next Cubism2 page.
            live2dView = null;
            live2dManager = null;
        } else if (live2dManager != null) {
            // A manager left without its view releases its model directly, because there is no
            // render thread to queue the release on.
            try {
                live2dManager.releaseModel();
            } catch (Throwable ignored) {
            }
            live2dManager = null;
        }
        if (glView != null) {
            // Release EGL resources on the render thread first, then finish on a worker thread.
            try {
                glView.queueEvent(new LauncherActionTask(6));
            } catch (Throwable ignored) {
            }
            final GLSurfaceView glSurface = glView;
            final CountDownLatch latch = new CountDownLatch(1);
            ThreadUtils.runInBackground(new BrowserTask(glSurface, 13, latch));
            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            try {
                glView.setRenderer(null);
            } catch (Throwable ignored) {
            }
        }
        // The delegate is torn down last: multi-person render state is cleared, then it is stopped
        // and destroyed.
        try {
            LAppDelegate.getInstance().clearMultiPersonRenderState();
        } catch (Throwable ignored) {
        }
        try {
            LAppDelegate.getInstance().onStop();
        } catch (Throwable ignored) {
        }
        try {
            LAppDelegate.getInstance().onDestroy();
        } catch (Throwable ignored) {
        }
    }

    public final void onPauseView() {
        // The carousel callback is removed even when the view was never resumed, and onResumeView
        // adds it back.
        if (carouselRegistered) {
            carouselRegistered = false;
            Live2dCarousel.removeCallback(carouselCallback);
        }
        // The rest runs only for a resumed view, so pausing twice does nothing more.
        if (!resumed) return;
        resumed = false;
        if (mmdView != null) {
            try {
                mmdView.pauseGl();
            } catch (Throwable ignored) {
            }
        }
        if (live2dView != null) {
            try {
                if (live2dManager != null) {
                    live2dManager.onPause();
                }
            } catch (Throwable ignored) {
            }
            // Each surface is handed to GlSurfaceRegistry on pause, and onResumeView later resumes
            // it through GlSurfaceRegistry.resume.
            GlSurfaceRegistry.register(live2dView);
        }
        if (glView != null) {
            try {
                LAppDelegate.getInstance().onPause();
            } catch (Throwable ignored) {
            }
            GlSurfaceRegistry.register(glView);
        }
    }

    /**
     * 应用壁纸背景设置：GL 视图可见时在下一帧渲染后应用，否则直接设置到 V3 视图。
     */
    public final void applyBackgroundSettings() {
        // Does nothing before start; LAppView, when present, gets the same settings through
        // applyWallpaperSettings.
        if (!started) return;
        if (live2dView != null) {
            applyWallpaperSettings();
        }
        // The preferences are read and clamped as in applyWallpaperSettings: sensitivity 0..200,
        // default 150; offset 0..60 dp, default 14.
        File wf = FileUtils.getWallpaperFile();
        String bgPath = Launcher.isCustomWallpaperEnabled() && wf.exists() && wf.length() > 0L
                ? wf.getAbsolutePath() : null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        boolean driftEnabled = prefs.getBoolean("custom_wallpaper_gravity_drift", true);
        int sensPct = prefs.getInt("custom_wallpaper_gravity_drift_sensitivity", 150);
        if (sensPct < 0) {
            sensPct = 0;
        } else if (sensPct > 200) {
            sensPct = 200;
        }
        int maxDp = prefs.getInt("custom_wallpaper_gravity_drift_max_offset_dp", 14);
        if (maxDp < 0) {
            maxDp = 0;
        } else if (maxDp > 60) {
            maxDp = 60;
        }
        float maxPx = LauncherFlags.dpToPx(maxDp);
        boolean flipX = prefs.getBoolean("custom_wallpaper_transform_flip_x", false);
        if (glView != null) {
            glView.getVisibility();
        }
        // While the Cubism3 surface is visible, the change waits until after its next rendered
        // frame and the method returns; otherwise the path is stored as pending on the Cubism3
        // view and the drift and flip settings are applied at once.
        if (glView != null && glView.getVisibility() == VISIBLE) {
            try {
                LAppDelegate.useLauncherInstance();
                LAppDelegate.getInstance().runAfterNextRender(new BackgroundUpdateTask(bgPath, driftEnabled, sensPct, maxPx, flipX));
            } catch (Throwable ignored) {
            }
            return;
        }
        try {
            LAppDelegate.useLauncherInstance();
            com.alvaza.browser.live2d.LAppView view = LAppDelegate.getInstance().getView();
            if (view != null) {
                view.setPendingBackgroundPath(bgPath);
                view.setBackgroundGravityDriftConfig(driftEnabled, sensPct, maxPx, 0f);
                view.setBackgroundFlipX(flipX);
            }
        } catch (Throwable ignored) {
        }
    }

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and the carousel double-tap check runs only when no
        // multi-touch gesture is in progress.
        boolean consumed = gestureDetector.onTouchEvent(event);
        if (!gestureDetector.isMultiTouchGesture()) {
            Live2dCarousel.advanceOnDoubleTap(event);
        }
        if (consumed && activeModelType == MODEL_TYPE_LIVE2D_CUBISM3) {
            if (glView != null) {
                glView.queueEvent(new r0_2(20, this));
            }
        }
        // An MMD page's touches go to its view: a two-finger tap starts or stops the dance sequence.
        if (activeModelType == MODEL_TYPE_MMD && mmdView != null) {
            mmdView.handleTouch(event);
            return true;
        }
        // On a Cubism2 page LAppView handles the event and its result is returned.
        if (activeModelType == MODEL_TYPE_LIVE2D && live2dView != null) {
            return live2dView.onTouchEvent(event);
        }
        if (glView == null) return super.onTouchEvent(event);
        // 转发到 GL 渲染线程处理
        final float tx = event.getX();
        final float ty = event.getY();
        final int action = event.getAction();
        // Returning true consumes the event, so the following move and up events of the gesture
        // also arrive here.
        glView.queueEvent(new Live2dTouchTask(action, tx, ty));
        return true;
    }
}
