/*
 * Animator listener that finishes an all-apps transition. When the animation ends, it pins the
 * controller's progress at 1 and asks the launcher's state manager to apply the HOME state.
 */
package app.launcher.callback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.allapps.menu.AllAppsTransitionController;
import com.alvaza.browser.launcher3.Launcher;

/**
 * 应用面板动画监听器
 * 构造时保存 AllAppsTransitionController 和 Launcher 引用
 * onAnimationEnd 时把动画进度设为 1，并切换启动器状态
 */
public final class AppsFadeListener extends AnimatorListenerAdapter {
    public final AllAppsTransitionController target;
    public final Launcher launcher;

    public AppsFadeListener(AllAppsTransitionController controller, Launcher launcher) {
        this.target = controller;
        this.launcher = launcher;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Progress is set to its end value before the state change. onAnimationEnd also fires
        // after a cancel, so this still leaves the controller at 1.
        target.setProgress(1.0f);
        launcher.stateManager.applyState(com.android.launcher3.LauncherState.HOME, false);
    }
}
