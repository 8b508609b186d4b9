package com.android.launcher3;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.launcher.overview.OverviewState;
import app.launcher.overview.ScaleAndTranslation;
import app.launcher.overview.WorkspaceShrinkState;
import app.launcher.states.AllAppsState;
import com.alvaza.browser.launcher3.Launcher;

/**
 * A state of the home screen: how far down the all-apps panel sits (getVerticalProgress, 0 fully
 * up, 1 fully down), which elements show (getVisibleElements, bit flags), and how the desktop
 * looks in it: its scale and shift, the hotseat's (d), the scrim over the wallpaper and the
 * alpha of the pages' backgrounds (f). b() is the length of the move into the state, in ms.
 */
public class LauncherState {

    // Bit of getVisibleElements(): the all-apps container shows.
    public static final int ALL_APPS_CONTENT = 2;

    public static final LauncherState HOME = new LauncherState(0, 0);
    public static final AllAppsState ALL_APPS = new AllAppsState();
    // While an item is dragged the pages shrink and show their cells
    public static final WorkspaceShrinkState SPRING_LOADED = new WorkspaceShrinkState();
    // A long press on the desktop's empty space shrinks it a little over a scrim
    public static final OverviewState OVERVIEW = new OverviewState(2, 0);

    public final int id;
    public final int flags;

    public LauncherState(int id, int flags) {
        this.id = id;
        this.flags = flags;
    }

    public float getVerticalProgress() {
        return 1f;
    }

    public int getVisibleElements() {
        return 0;
    }

    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1, 0);
    }

    // The hotseat's scale and shift; by default those of the pages
    public ScaleAndTranslation d(Launcher launcher) {
        return getWorkspaceScaleAndTranslation(launcher);
    }

    // The scrim's alpha over the wallpaper, 0 to 1
    public float g() {
        return 0;
    }

    public int getWorkspaceScrimColor(Launcher launcher) {
        return ColorUtils.setAlphaComponent(Color.BLACK, Math.round(g() * 255));
    }

    // The alpha (0 to 255) of the pages' cell backgrounds
    public int f() {
        return 0;
    }

    public int b() {
        return 300;
    }
}
