/*
 * Click handler for one row of ScreenNavAdapter that scrolls the launcher workspace to that row's
 * page and makes the row the selected one. When the launcher is not on the desktop, it first asks
 * for the HOME state. When that transition's animation starts, it snaps to the page again and
 * reapplies the navigation background.
 */
package app.screen;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.view.View;

import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import app.anim.SimpleAnimatorListener;

public final class ScreenPageClickListener implements View.OnClickListener {
    public final ScreenNavAdapter adapter;
    public final int position;

    public ScreenPageClickListener(ScreenNavAdapter screenNavAdapter, int i) {
        this.adapter = screenNavAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Launcher.instance.getClass();
        if (!Launcher.isOnDesktop()) {
            // The snap in this callback runs once the HOME transition starts, in addition to the
            // direct snap below.
            Launcher.instance.stateManager.goToState(LauncherState.HOME, Launcher.instance.stateManager.shouldAnimate(), 0, new SimpleAnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                    Workspace pagedView = Launcher.instance.workspace;
                    if (pagedView != null) {
                        pagedView.snapToPage(ScreenPageClickListener.this.position);
                    }
                    Bitmap bitmap = Launcher.instance.navBackground;
                    // The custom nav background and its options are preferred, with the default
                    // pair as a fallback. If neither bitmap exists, the background is left
                    // unchanged.
                    if (bitmap != null || Launcher.instance.defaultNavBackground != null) {
                        ScreenPageClickListener.this.adapter.navPopup.setScreenNavBackground(bitmap != null ? bitmap : Launcher.instance.defaultNavBackground, bitmap != null ? Launcher.instance.navBackgroundOptions : Launcher.instance.defaultNavBackgroundOptions);
                    }
                }
            });
        }
        // Runs on every click, including right after a HOME transition was requested.
        Launcher.instance.workspace.snapToPage(this.position);
        ScreenNavAdapter screenNavAdapter = this.adapter;
        screenNavAdapter.selectedIndex = this.position;
        // Rebinds every row so the previous selection loses its border and the new one gains it.
        screenNavAdapter.notifyDataSetChanged();
    }
}
