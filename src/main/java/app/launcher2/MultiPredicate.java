/*
 * Filters activities, keeping only those whose component key is not already in a popup's pinned
 * set.
 */
package app.launcher2;

import android.content.pm.ActivityInfo;

import com.alvaza.browser.web.view.ActivityCenterListPopupView;

import java.util.function.Predicate;

public final class MultiPredicate implements Predicate {

    public final Object target;
    public final int kind;
    public MultiPredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final boolean test(Object obj) {
        switch (kind) {
            default:
                ActivityCenterListPopupView popupView = (ActivityCenterListPopupView) target;
                ActivityInfo info = (ActivityInfo)obj;
                int DEFAULT_INDEX = ActivityCenterListPopupView.DEFAULT_INDEX;
                // The key joins the package name and the activity name through the '{}/{}'
                // pattern, and it must be built the same way as the entries in pinnedSet for the
                // check to match.
                String component = androidx.activity.n_2.v("{}/{}", info.packageName, info.name);
                if (!popupView.pinnedSet.contains(component)) {
                    return true;
                }
                return false;
        }
    }
}
