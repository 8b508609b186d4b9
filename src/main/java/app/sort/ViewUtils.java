package app.sort;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.LauncherFlags;
import com.dahai.browser.R;

import java.util.ArrayList;

/**
 * Various view related utility methods.
 */
public final class ViewUtils {

    /**
     * Returns 0 while LauncherFlags.ATLEAST_S is false. Otherwise uses the system widget background radius, capped
     * at enforced_rounded_corner_max_radius.
     */
    public static float getRoundedCornerRadius(Context context) {
        if (!LauncherFlags.ATLEAST_S) {
            return 0;
        }

        Resources res = context.getResources();
        float radius = res.getDimension(android.R.dimen.system_app_widget_background_radius);
        float maxRadius = res.getDimension(R.dimen.enforced_rounded_corner_max_radius);
        return Math.min(maxRadius, radius);
    }

    /**
     * If the views hierarchy is such that the parent is an arbitrary view but the leaf view is the
     * only view that actually is visible to the user, then return the leaf view.
     */
    public static View findSingleVisibleView(View view) {
        // An invisible view hides its whole subtree, so nothing below it is searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A visible view that draws something itself (content, foreground or background) is the
        // answer, even when it has children.
        if (view.getVisibility() == View.VISIBLE && (!view.willNotDraw() || view.getForeground() != null || view.getBackground() != null)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            boolean gotOne = false;
            View result = null;
            for (int i = 0; i < childCount; ++i ) {
                View child = findSingleVisibleView( ((ViewGroup) view).getChildAt(i));
                // A second drawing child means there is no single leaf, so the group itself is
                // returned.
                if (gotOne && child != null) {
                    return view;
                }
                if (child != null) {
                    result = child;
                    gotOne = true;
                }
            }
            return result;
        }

        return null;
    }

    /**
     * Collects views whose id is android.R.id.background in depth-first order, and does not
     * descend below a match.
     */
    public static void findBackgroundViews(View currentView, ArrayList<View> views) {
        if (currentView.getId() == android.R.id.background) {
            views.add(currentView);
            return;
        }
        if (currentView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
                findBackgroundViews( ((ViewGroup) currentView).getChildAt(i), views);
            }
        }
    }
}
