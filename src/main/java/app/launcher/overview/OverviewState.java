/*
 * Launcher state that draws the workspace at 92% scale with no vertical offset. Its scrim uses the
 * theme's overviewScrimColor with alpha forced to 100. The base state receives the scrim alpha
 * argument and a fixed height of 138 dp. b() returns the constant 80.
 */
package app.launcher.overview;

import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import v1.ThemeUtils;
import androidx.core.graphics.ColorUtils;

/**
 * State that slightly shrinks the workspace and tints it with the overview scrim color.
 */
public final class OverviewState extends LauncherState {

    public static final int heightDp = 138;

    public OverviewState(int overviewScrimAlpha, int overviewPeekDistance) {
        super(overviewScrimAlpha, heightDp);
    }

    @Override
    public final ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(0.92f, 0);
    }

    @Override
    public final int getWorkspaceScrimColor(Launcher launcher) {
        // setAlphaComponent replaces the color's own alpha, so the scrim is always 100 of 255,
        // about 39% opaque, whatever the theme sets.
        return ColorUtils.setAlphaComponent(ThemeUtils.resolveColor(launcher, R.attr.overviewScrimColor), 100);
    }

    @Override
    public final int b() {
        return 80;
    }
}
