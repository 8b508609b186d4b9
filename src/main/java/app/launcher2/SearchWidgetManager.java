package app.launcher2;

import android.content.ComponentName;
import android.os.UserHandle;
import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.widget.SearchBoxLayout;

import java.util.Arrays;

import app.files.StringUtils;

/**
 * Names the built-in search box widgets and makes the view of each.
 */
public final class SearchWidgetManager {
    public static final ComponentName peopleSpaceWidget = ComponentName
            .createRelative("com.android.systemui", ".people.widget.PeopleSpaceWidgetProvider");

    public static String searchBoxSuffix = "SearchBox";
    public static String searchBoxMoreSuffix = "SearchBoxMore";

    public static final class UserPackageKey {
        public final String packageName;
        public final int type;
        public final UserHandle user;

        public final int hashValue;

        public UserPackageKey(int type, UserHandle user, String packageName) {
            this.packageName = packageName;
            this.type = type;
            this.user = user;

            // The hash is computed once from package, type and user, since all three fields are
            // final.
            hashValue = Arrays.hashCode(new Object[]{packageName, type, user});
        }

        @Override
        public final int hashCode() {
            return hashValue;
        }
    }

    /**
     * Returns null for an empty name or an unmatched suffix. The plain search box hides funLayout;
     * the "More" variant keeps it.
     */
    public static SearchBoxLayout createSearchBoxLayout(int appWidgetId, String mClassName) {
        if (StringUtils.isEmpty(mClassName)) {
            return null;
        }

        SearchBoxLayout view = null;
        if (mClassName.endsWith(searchBoxSuffix)) {
            view = new SearchBoxLayout(appWidgetId, Launcher.instance, searchBoxSuffix);
            view.funLayout.setVisibility(View.GONE);
        } else if (mClassName.endsWith(searchBoxMoreSuffix)) {
            view = new SearchBoxLayout(appWidgetId, Launcher.instance, searchBoxMoreSuffix);
        }
        return view;
    }
}
