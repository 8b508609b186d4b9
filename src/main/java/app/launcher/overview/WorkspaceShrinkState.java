package app.launcher.overview;

import android.graphics.Rect;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

/**
 * Launcher state that shrinks the workspace pages.
 */
public final class WorkspaceShrinkState extends LauncherState {

    public static final int heightDp = 126;

    public WorkspaceShrinkState() {
        super(1, heightDp);
    }

    @Override
    public final float g() {
        return 0.2f;
    }

    @Override
    public final int f() {
        return 69;
    }

    @Override
    public final ScaleAndTranslation d(Launcher launcher) {
        return new ScaleAndTranslation(1, 0);
    }

    @Override
    public final ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        DeviceProfile grid = launcher.deviceProfile;
        Workspace ws = launcher.workspace;

        // The centering math below reads page 0, so at least one child page must exist.
        if (ws.getChildCount() == 0) {
            // No pages laid out yet: use the default.
            return super.getWorkspaceScaleAndTranslation(launcher);
        }

        if (grid.isVerticalBarLayout()) {
            // Vertical bar layout: scale only, no translation.
            float scale = grid.workspaceSpringLoadShrinkFactor;
            return new ScaleAndTranslation(scale, 0);
        }
        float scale = grid.workspaceSpringLoadShrinkFactor;

        // Center the shrunk page in the space left between the top bar and the bottom padding.
        Rect insets = launcher.dragLayer.getInsets();
        // Bottom space comes from the profile when F0 is set, otherwise from the system bottom
        // inset.
        int bottomPadding = grid.F0 ? grid.G0 : insets.bottom;

        float workspaceNormalHeight = ws.getNormalChildHeight() * scale;
        float workspaceTop = insets.top + grid.dropTargetBarSizePx;

        // Space left for the shrunk page. E.g. height 2000 minus bottom padding 100, workspace
        // padding 50, spring-load space 200 and top 300 leaves 1350.
        float workspaceD = ws.getMeasuredHeight()
                - bottomPadding
                - grid.workspacePadding.bottom
                - grid.workspaceSpringLoadedBottomSpace
                - workspaceTop;
        // Target top for a page centered in that space. E.g. page 1000 scaled 0.8 is 800, so (1350
        // - 800) / 2 + 300 = 575.
        float workspacePivot = (workspaceD - workspaceNormalHeight) / 2f + workspaceTop;

        // Where the top of the first page lands after scaling about the workspace center.
        float halfHeight = ws.getHeight() / 2;
        float workspacePivotNew = ws.getTop() + halfHeight
                - (halfHeight - ws.getChildAt(0).getTop()) * scale;
        // Offset in the y-direction that moves the scaled page to the centered position.
        float yOffset = (workspacePivot - workspacePivotNew) / scale;

        // The gap is divided by scale, so a 40px gap at scale 0.8 yields 50.
        return new ScaleAndTranslation(scale, yOffset);
    }

    @Override
    public final int b() {
        return 150;
    }
}
