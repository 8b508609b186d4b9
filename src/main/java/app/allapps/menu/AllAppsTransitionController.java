/*
 * Moves the apps panel or the web area up and down with the launcher state by mapping a progress
 * value from 0 to 1 onto the container's vertical translation. State changes arrive through
 * setState or setStateWithAnimation. Both route progress through setProgress, which shows the
 * current container, parks it when fully down and hides whichever container it replaced.
 * applyState then updates the system bars, the container's alpha and the scrim. showAllAppsPage
 * and showWebContainer choose which container is current, and the constructor loads the static
 * gesture flags from preferences.
 */
package app.allapps.menu;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.FloatProperty;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherFlags;
import com.android.launcher3.LauncherState;
import com.android.launcher3.views.ScrimView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.web.WebContainerView;

import app.activity.DownloadActivity;
import app.files.ThreadUtils;
import app.files.ViewUtils;
import app.launcher.anim.AnimationSuccessListener;
import app.launcher.anim.Interpolators;
import app.launcher.anim.PendingAnimation;
import app.launcher.anim.PropertySetter;
import app.launcher.callback.LauncherInitTask;
import app.launcher.config.FeatureFlags;
import app.launcher.overview.AnimationConfig;
import app.launcher.statemanager.StateManager;
import app.launcher.states.AllAppsState;

public final class AllAppsTransitionController implements StateManager.StateHandler, DeviceProfile.OnDeviceProfileChangeListener {



    /**
     * Display width in pixels, read once in the constructor.
     */
    public int screenWidth;

    /**
     * Static, so every instance shares them; each construction overwrites both from preferences,
     * defaulting to false and true.
     */
    public static boolean webGestureLeft = false;
    public static boolean webGestureBoth = true;

    public SharedPreferences prefs;
    /**
     * At 0 the current container sits in place; at 1 or more it is parked a full translationRange
     * down and hidden.
     */
    public float progress;

    /**
     * The container that was current before showWebContainer switched away; setProgress hides it
     * whenever it differs from currentContainer.
     */
    public ViewGroup previousContainer;

    /**
     * The container that moves with progress; setProgress skips all its work while this is null.
     */
    public RelativeLayout currentContainer;

    /**
     * Pixels the container travels between progress 0 and 1: the screen height at first, less
     * lastOffset after a device profile change.
     */
    public float translationRange;
    /**
     * Lets ObjectAnimator drive progress; setValue goes through setProgress, so every frame moves
     * and hides containers rather than only storing the value.
     */
    public static final FloatProperty ALL_APPS_PROGRESS = new FloatProperty("allAppsProgress") {
        @Override
        public Object get(Object o2) {
            AllAppsTransitionController controller = (AllAppsTransitionController) o2;
            return controller.progress;
        }

        @Override
        public void setValue(Object object, float v) {
            AllAppsTransitionController controller = (AllAppsTransitionController) object;
            controller.setProgress(v);
        }
    };
    /**
     * Subtracted from the screen height whenever translationRange is recomputed; starts at 0.
     */
    public float lastOffset = 0f;
    public long lastTimestamp = 0L;
    public AllAppsContainerView allAppsView;
    public WebContainerView webView;
    public ScrimView scrimView;

    public final Launcher launcher;

    /**
     * Starts fully down with progress 1 and registers for device profile changes so the travel
     * range follows the screen height. previousContainer copies currentContainer, which is still
     * null at this point.
     */
    public AllAppsTransitionController(Launcher launcher) {
        this.launcher = launcher;
        this.previousContainer = this.currentContainer;
        this.translationRange = launcher.deviceProfile.heightPx;
        this.progress = 1;
        this.prefs = LauncherFlags.getPrefs();
        webGestureLeft = this.prefs.getBoolean("web_gesture_left", false);
        webGestureBoth = this.prefs.getBoolean("web_gesture_both", true);

        launcher.deviceProfile.isVerticalBarLayout();
        launcher.deviceProfileChangeListeners.add(this);
        Display display = launcher.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        this.screenWidth = display.getWidth();
    }

    /**
     * Resets the apps panel without animation only when the feature flag is off, progress is
     * exactly 1 and the panel is the current container, so the reset happens only while the panel
     * is parked out of sight.
     */
    public final void collapseAllApps() {
        if (!FeatureFlags.ALL_APPS_FLAG.enabled) {
            float progress = this.progress;
            if (Float.compare(progress, 1.0f) == 0) {
                RelativeLayout relativeLayout = this.currentContainer;
                if (relativeLayout instanceof AllAppsContainerView) {
                    ((AllAppsContainerView) relativeLayout).reset(false);
                }
            }
        }
    }

    /**
     * Parks the view 200 pixels beyond translationRange and marks it GONE; with a range of 2000 it
     * ends at 2200. A null view is ignored.
     */
    public final void hideContainer(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.setTranslationY(this.translationRange + ((float) 200));
            viewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * When the target progress already equals the current one, no animator is added: the state is
     * applied at once and collapseAllApps runs.
     */
    @Override
    public final void setStateWithAnimation(Object obj, AnimationConfig state, PendingAnimation pageSetter) {
        LauncherState launcherState = (LauncherState) obj;
        float progress = launcherState.getVerticalProgress();
        if (Float.compare(this.progress, progress) == 0) {
            this.applyState(launcherState, pageSetter, state);
            this.collapseAllApps();
            return;
        }
        // The animator is linear when the config is enabled and decelerating otherwise, and the
        // config may still replace it through interpolator slot 0.
        boolean animateFast = state.enabled;
        BaseInterpolator interpolator = animateFast ? Interpolators.LINEAR : Interpolators.DEACCEL;
        float[] values = new float[]{this.progress, progress};
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, ALL_APPS_PROGRESS, values);
        animator.setInterpolator(state.getInterpolator(0, interpolator));
        androidx.activity.g_2 runnable = new androidx.activity.g_2(22, this);
        animator.addListener(new AnimationSuccessListener(runnable));
        pageSetter.add(animator);
        // applyState adds its alpha change to the same pending animation, so the fade plays
        // alongside the slide.
        this.applyState(launcherState, pageSetter, state);
    }

    /**
     * Recomputes the range from the launcher's own profile height, not the argument, minus
     * lastOffset; a height of 2400 with offset 0 gives 2400. In the vertical bar layout the
     * hotseat and page indicator translations are cleared.
     */
    @Override
    public final void onDeviceProfileChanged(DeviceProfile deviceProfile) {
        boolean position = deviceProfile.isVerticalBarLayout();

        float lastOffset = this.lastOffset;
        this.lastOffset = lastOffset;

        float translationRange = this.launcher.deviceProfile.heightPx;
        this.translationRange = translationRange - lastOffset;
        if (position) {
            this.launcher.hotseat.setTranslationY(0f);
            this.launcher.workspace.getPageIndicator().setTranslationY(0.0f);
        }
    }

    /**
     * Makes the apps panel current and shows it at once. The web area is parked. An index from 0
     * to pages.length minus 1 selects that page, and any other index leaves the page unchanged.
     * With scrollOnly the panel snaps to translation 0. ALL_APPS is applied without animation
     * before the state manager is told, and previousContainer is left as it was.
     */
    public final void showAllAppsPage(int allAppsPageIdx, boolean scrollOnly) {
        launcher.workspace.clearFocus();
        hideContainer(webView);
        if (allAppsView != null) {
            if (scrollOnly) allAppsView.setTranslationY(0);
            if (allAppsPageIdx < allAppsView.pages.length && allAppsPageIdx >= 0) {
                allAppsView.currentPage = allAppsPageIdx;
                allAppsView.pageController.setCurrentItem(allAppsPageIdx);
            }
            allAppsView.setVisibility(View.VISIBLE);
            currentContainer = allAppsView;
        }
        AllAppsState launcherState = LauncherState.ALL_APPS;
        AnimationConfig state = new AnimationConfig();
        this.applyState(launcherState, PropertySetter.NO_ANIM_PROPERTY_SETTER, state);
        launcher.stateManager.goToState(launcherState);
    }


    /**
     * The web area takes the panel's place as the container that slides with the state; the next
     * setProgress hides the panel.
     */
    public final void showWebContainer() {
        // The guard stops a repeated call from recording the web area as its own predecessor,
        // which would keep setProgress from hiding the panel.
        if (currentContainer != webView) {
            previousContainer = currentContainer;
            currentContainer = webView;
        }
    }

    /**
     * Closes floating views and refreshes the status bar on every call. The navigation bar is
     * light only in ALL_APPS.
     */
    public final void applyState(LauncherState launcherState, PropertySetter pageSetter, AnimationConfig state) {
        boolean hardKeyShow = false;
        if (Launcher.instance != null) {
            Launcher.instance.closeFloatingViews();
            Launcher.instance.updateStatusBar();
        }
        AllAppsState allAppsState = LauncherState.ALL_APPS;
        if (allAppsState == launcherState) {
            Activity activity = Launcher.instance;
            Context context = ViewUtils.appContext;
            Window window = activity.getWindow();
            activity.getWindow().getDecorView();
            WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(true);
        } else {
            Activity activity = Launcher.instance;
            Context context = ViewUtils.appContext;
            Window window = activity.getWindow();
            activity.getWindow().getDecorView();
            WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(false);
        }
        // With fitFullScreenGesture set, ALL_APPS goes immersive-sticky fullscreen with light
        // status bar icons, while every other state lays out stable and fullscreen with the bars
        // kept.
        if (SettingsActivity.fitFullScreenGesture) {
            Window window = launcher.getWindow();
            View decorView = window.getDecorView();
            int systemUiVisibility;
            if (launcherState == allAppsState && SettingsActivity.fitFullScreenGesture) {
                hardKeyShow = true;
            }
            if (hardKeyShow) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
        // Bit 2 of the state's visible elements decides whether the current container fades to
        // alpha 1 or 0.
        hardKeyShow = (launcherState.getVisibleElements() & 2) != 0;
        Interpolator interpolator;
        // The fade is clamped to the first half of the transition: at 0.25 it is halfway and from
        // 0.5 on it is complete. The config may replace it through interpolator slot 10.
        interpolator = Interpolators.clampToProgress(0.0f, 0.5f, Interpolators.LINEAR);
        interpolator = state.getInterpolator(10, interpolator);
        pageSetter.setViewAlpha(currentContainer, (float) (hardKeyShow ? 1 : 0), interpolator);
        // The scrim draws through the container only when the target or current state is ALL_APPS
        // and the container implements the drawing interface; otherwise a null controller is set.
        boolean visible = false;
        if (allAppsState == launcherState || this.launcher.stateManager.currentState == allAppsState) {
            visible = true;
        }
        if (scrimView != null) {
            ScrimView.DrawingController view;
            if (visible && currentContainer instanceof ScrimView.DrawingController) {
                view = (ScrimView.DrawingController) currentContainer;
            } else view = null;
            ScrimView view2 = this.scrimView;
            view2.setDrawingController(view);
        }
    }


    /**
     * Translation is progress times translationRange, so with a range of 2000, progress 0.3 puts
     * the container 600 pixels down.
     */
    public final void setProgress(float progress) {
        this.progress = progress;
        if (currentContainer != null) {
            boolean openAppList = true;
            float progress1 = this.progress;

            // Visibility is restored on every call, so any progress below 1 brings a parked
            // container back.
            currentContainer.setVisibility(View.VISIBLE);
            currentContainer.setTranslationY(progress1 * translationRange);
            // Fully down (the desktop's states) the container is parked out of sight.
            if (progress1 >= 1f) {
                hideContainer(currentContainer);
            }

            // The replaced container is hidden on each call; a null previousContainer never
            // matches, and hideContainer ignores it.
            if (!currentContainer.equals(previousContainer)) {
                hideContainer(previousContainer);
            }

            // The first time the apps panel is pulled up, the app-list-scene flag is set in memory
            // and persisted, and a LauncherInitTask is posted 300 ms later; later calls skip both
            // steps.
            if (currentContainer == allAppsView && progress1 < 1.0f) {
                Launcher launcher = this.launcher;
                launcher.getClass();
                if (!Launcher.isAppListSceneShown()) {
                    Launcher.appListSceneShown = Boolean.TRUE;
                    SharedPreferences.Editor edit = DownloadActivity.prefs.edit();
                    edit.putBoolean("appListScene", true).apply();
                } else openAppList = false;

                if (openAppList) {
                    ThreadUtils.runOnMainThreadDelayed(new LauncherInitTask(launcher, 3), 300);
                }
            }
        }
    }

    /**
     * Non-animated counterpart of setStateWithAnimation: it jumps straight to the state's
     * progress, applies the state with the no-animation setter and may reset the panel through
     * collapseAllApps.
     */
    @Override
    public final void setState(Object obj) {
        LauncherState state = (LauncherState) obj;
        float progress = state.getVerticalProgress();
        setProgress(progress);
        AnimationConfig config = new AnimationConfig();
        applyState(state, PropertySetter.NO_ANIM_PROPERTY_SETTER, config);
        collapseAllApps();

    }

}
