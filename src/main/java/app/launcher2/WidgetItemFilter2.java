package app.launcher2;

import android.content.pm.ActivityInfo;

import com.alvaza.browser.web.view.ActivityCenterListPopupView;

import java.util.function.Predicate;

/**
 * A Predicate whose test is chosen by kind; the type of target must match the kind. Kind 1 (the
 * only one built) keeps the activities of an ActivityCenterListPopupView that are pinned, so that
 * they list before the others (MultiPredicate's default kind keeps the rest).
 */
public final class WidgetItemFilter2 implements Predicate {
    public final int kind;
    public final Object target;

    public WidgetItemFilter2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        ActivityCenterListPopupView popupView = (ActivityCenterListPopupView) target;
        ActivityInfo info = (ActivityInfo) obj;
        return popupView.pinnedSet.contains(androidx.activity.n_2.v("{}/{}", info.packageName, info.name));
    }
}
