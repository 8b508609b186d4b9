/*
 * Builds widget provider info for the search box and its "more" variant, and makes the view that
 * backs each one. createWidgetInfo fills a fixed size and picks the type, label and provider from
 * the class name. getSearchBoxMore builds the variant's info once and keeps it.
 * createSearchBoxLayout picks the view by how the name ends. UserPackageKey is a value key over
 * type, user and package name.
 */
package app.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.UserHandle;
import android.view.View;

import com.android.launcher3.InvariantDeviceProfile;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;

import java.util.Arrays;
import java.util.Objects;

import app.files.StringUtils;

/**
 * Names the built-in search box widgets, gives their sizes and makes the view of each.
 */
public final class SearchWidgetManager {
    /**
     * Because the class name starts with a dot, createRelative prefixes it with the package name
     * to form the full class name.
     */
    public static final ComponentName peopleSpaceWidget = ComponentName
            .createRelative("com.android.systemui", ".people.widget.PeopleSpaceWidgetProvider");

    /**
     * createWidgetInfo matches these suffixes against the whole name, ignoring case.
     * createSearchBoxLayout checks only the end of the name, with case.
     */
    public static String searchBoxSuffix = "SearchBox";
    public static String searchBoxMoreSuffix = "SearchBoxMore";

    /**
     * If Launcher.instance is null on the first call, this stays null and the next call tries
     * again.
     */
    public static app.sort.LauncherAppWidgetProviderInfo searchBoxMoreInfo;

    public static app.sort.LauncherAppWidgetProviderInfo createWidgetInfo(Launcher launcher,
                                                                    String mClassName) {
        // Returns null when there is no launcher or the name is empty.
        if (launcher == null || StringUtils.isEmpty(mClassName)) {
            return null;
        }

        InvariantDeviceProfile idp = com.android.launcher3.LauncherAppState.getInvariantProfile(launcher);

        app.sort.LauncherAppWidgetProviderInfo i = new app.sort.LauncherAppWidgetProviderInfo();
        {
            i.spanX = 4;
            i.spanY = 1;
            i.minSpanX = 3;
            i.minSpanY = 1;
            i.minWidth = 900;
            i.minHeight = 80;
            i.minResizeWidth = 900;
            i.minResizeHeight = 80;

            i.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
            // Only a name equal to "SearchBox" in any case gets type 1 and the search box label.
            // Every other name, "SearchBoxMore" included, gets type 2 and the "more" label.
            i.widgetType = searchBoxSuffix.equalsIgnoreCase(mClassName) ? 1 : 2;

            i.label = launcher.getString(searchBoxSuffix.equalsIgnoreCase(mClassName)
                    ? R.string.search_box_name
                    : R.string.search_box_more_name);
            // The class name is built by n_2.v from the pattern, the package and mClassName.
            i.provider = new ComponentName("com.dahai.browser",
                    androidx.activity.n_2.v("{}.{}", "com.dahai.browser", mClassName));
            i.initSpans(launcher, idp);
            // spanY is set back to 1 after initSpans, so the widget stays one row tall whatever
            // that call computed.
            i.spanY = 1;
            i.profileKey = idp.profileKey;
        }
        return i;
    }

    public static app.sort.LauncherAppWidgetProviderInfo getSearchBoxMore() {
        if (searchBoxMoreInfo == null) {
            searchBoxMoreInfo = createWidgetInfo(Launcher.instance, searchBoxMoreSuffix);
        }
        return searchBoxMoreInfo;
    }

    public static final class UserPackageKey {
        public final String packageName;
        public final int type;
        public final UserHandle user;

        public final int hashValue;

        public UserPackageKey(int type, UserHandle user, String packageName) {
            this.packageName = packageName;
            this.type = type;
            this.user = user;

            // The hash is worked out once from the same three fields that equals compares, so
            // equal keys always hash alike.
            hashValue = Arrays.hashCode(new Object[]{packageName, type, user});
        }

        @Override
        public final int hashCode() {
            return hashValue;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UserPackageKey)) {
                return false;
            }
            UserPackageKey other = (UserPackageKey) o;
            return type == other.type
                    && Objects.equals(packageName, other.packageName)
                    && Objects.equals(user, other.user);
        }
    }

    public static SearchBoxLayout createSearchBoxLayout(int appWidgetId, String mClassName) {
        if (StringUtils.isEmpty(mClassName)) {
            return null;
        }

        SearchBoxLayout view = null;
        // A name ending in "SearchBox" gets a view with funLayout hidden. A name ending in neither
        // suffix gives null.
        if (mClassName.endsWith(searchBoxSuffix)) {
            view = new SearchBoxLayout(appWidgetId, Launcher.instance, searchBoxSuffix);
            view.funLayout.setVisibility(View.GONE);
        } else if (mClassName.endsWith(searchBoxMoreSuffix)) {
            view = new SearchBoxLayout(appWidgetId, Launcher.instance, searchBoxMoreSuffix);
        }
        return view;
    }
}
