package app.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.UserHandle;
import android.util.LongSparseArray;
import android.view.View;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.files.StringUtils;
import app.content.ContentItem;
import app.content.GridContent;
import app.content.HeaderItem;

/**
 * Keeps installed widgets and shortcuts grouped by package and user, plus the built-in search box
 * widgets.
 */
public final class SearchWidgetManager {
    public static final ComponentName peopleSpaceWidget = ComponentName
            .createRelative("com.android.systemui", ".people.widget.PeopleSpaceWidgetProvider");

    public static String searchBoxSuffix = "SearchBox";
    public static String searchBoxMoreSuffix = "SearchBoxMore";

    /**
     * Synchronized with updateWidgets so the list is never built from a half-rebuilt map. Each
     * group yields a header followed by a grid, both with the same section name.
     */
    public final synchronized ArrayList<ContentItem> getWidgetList(Context context) {
        ArrayList<ContentItem> items;

        q1.AlphabeticIndexCompat indexer = new q1.AlphabeticIndexCompat(context.getResources().getConfiguration().getLocales());

        items = new ArrayList<ContentItem>();

        for (Map.Entry<a2.ContentSource, List<WidgetItem>> entry : widgetsByKey.entrySet()) {
            a2.ContentSource key = (a2.ContentSource) entry.getKey();
            List<WidgetItem> val = (List<WidgetItem>) entry.getValue();
            // A group can map to null when its first widget was filtered out in updateWidgets; it
            // is shown as an empty group.
            if (val == null) {
                val = new ArrayList<WidgetItem>(0);
            }

            CharSequence sequence = key.title;
            String trim;
            // A group without a title gets an empty section name.
            if (sequence == null) {
                trim = "";
            } else {
                trim = indexer.computeSectionName(sequence);
            }

            items.add(new HeaderItem(key, trim, val, false));
            items.add(new GridContent(key, trim, val, 0));

        }

        return items;
    }

    /**
     * Iteration order is display order; updateWidgets moves the first widget's group to the front.
     */
    public final LinkedHashMap<a2.ContentSource, List<WidgetItem>> widgetsByKey = new LinkedHashMap<a2.ContentSource, List<WidgetItem>>();

    public static app.sort.LauncherAppWidgetProviderInfo searchBoxInfo;

    public static app.sort.LauncherAppWidgetProviderInfo searchBoxMoreInfo;

    /**
     * Returns null without a launcher or with an empty class name. Only an exact "SearchBox" match
     * (case-insensitive) gets type 1; every other name gets type 2.
     */
    public static app.sort.LauncherAppWidgetProviderInfo createWidgetInfo(Launcher launcher,
                                                                    String mClassName) {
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
            i.widgetType = searchBoxSuffix.equalsIgnoreCase(mClassName) ? 1 : 2;

            i.label = launcher.getString(searchBoxSuffix.equalsIgnoreCase(mClassName)
                    ? R.string.search_box_name
                    : R.string.search_box_more_name);
            i.provider = new ComponentName("com.dahai.browser",
                    androidx.activity.n_2.v("{}.{}", "com.dahai.browser", mClassName));
            // initSpans may change the spans, so spanY is forced back to 1 afterwards to keep the
            // box one row high.
            i.initSpans(launcher, idp);
            i.spanY = 1;
            i.profileKey = idp.profileKey;
        }
        return i;
    }

    /**
     * Created once and cached. If Launcher.instance is null, null is returned and creation is
     * retried on the next call.
     */
    public static app.sort.LauncherAppWidgetProviderInfo getSearchBoxMore() {
        if (searchBoxMoreInfo == null) {
            searchBoxMoreInfo = createWidgetInfo(Launcher.instance, searchBoxMoreSuffix);
        }
        return searchBoxMoreInfo;
    }

    public static app.sort.LauncherAppWidgetProviderInfo getSearchBox() {
        if (searchBoxInfo == null) {
            searchBoxInfo = createWidgetInfo(Launcher.instance, searchBoxSuffix);
        }
        return searchBoxInfo;
    }

    /**
     * Matches by suffix; returns null for an empty name, a null launcher or a name with neither
     * suffix.
     */
    public static app.sort.LauncherAppWidgetProviderInfo getInfoFor(String mClassName,
                                                              com.android.launcher3.LauncherAppState launcher) {
        app.sort.LauncherAppWidgetProviderInfo i = null;
        if (!StringUtils.isEmpty(mClassName) && launcher != null) {
            if (mClassName.endsWith(searchBoxSuffix)) {
                i = getSearchBox();
            } else if (mClassName.endsWith(searchBoxMoreSuffix)) {
                i = getSearchBoxMore();
            }
        }

        return i;
    }

    /**
     * A null query means a full reload and clears every group. Otherwise only the queried
     * package's group is removed before the new widgets are added.
     */
    public final synchronized void updateWidgets(ArrayList<WidgetItem> widgets,
                                                 com.android.launcher3.LauncherAppState launcher,
                                                 o2.WidgetProviderQuery query) {
        WidgetKeyCache cache = new WidgetKeyCache();

        if (query == null) {
            widgetsByKey.clear();
        } else {
            // Remove the package or app
            widgetsByKey.remove(cache.getOrCreate(new UserPackageKey(0, query.user, query.packageName)));
        }

        // putAll replaces whole groups, so a group from this batch discards any earlier list under
        // the same key.
        widgetsByKey.putAll(widgets.stream()
                .filter(new HiddenItemFilter(launcher))
                .collect(Collectors.groupingBy(new WidgetKeyFunction(this, cache))));

        LinkedHashMap<a2.ContentSource, List<WidgetItem>> update = new LinkedHashMap<>();
        update.putAll(widgetsByKey);

        // The first widget's group is moved to the front. loadWidgetList always adds the search
        // box first, so its group leads. An empty list throws here.
        a2.ContentSource key = cache.getOrCreate(makeKey(widgets.get(0)));
        List<WidgetItem> firstEntry = update.get(key);
        update.remove(key);
        widgetsByKey.clear();
        widgetsByKey.put(key, firstEntry);
        widgetsByKey.putAll(update);

        v1.IconCache iconCache = launcher.iconCache;
        // Titles and icons are loaded for every group key created in this pass.
        for (a2.ContentSource k : cache.cache.values()) {
            iconCache.loadTitleAndIcon(k, true);
        }
    }

    /**
     * The people widget gets type 1, while all other widgets get type 0; the package name is kept
     * in both cases.
     */
    public static a2.ContentSource toGroupKey(ComponentName cn){
        if (peopleSpaceWidget.equals(cn)) {
            return new a2.ContentSource(cn.getPackageName(), 1);
        } else {
            return new a2.ContentSource(cn.getPackageName(), 0);
        }
    }
    /**
     * People widgets use an empty package name, so per user they form a single group.
     */
    public static UserPackageKey makeKey(WidgetItem item) {
        if (peopleSpaceWidget.equals(item.componentName)) {
            return new UserPackageKey(1, item.user, "");
        } else {
            return new UserPackageKey(0, item.user, item.componentName.getPackageName());
        }
    }

    public static final class HiddenItemFilter implements Predicate<WidgetItem> {
        public final com.android.launcher3.AppFilter appFilter;

        public HiddenItemFilter(com.android.launcher3.LauncherAppState widgetInfo) {
            appFilter = new com.android.launcher3.AppFilter(widgetInfo.context);
        }

        @Override
        public final boolean test(WidgetItem widgetItem) {
            app.sort.LauncherAppWidgetProviderInfo info = widgetItem.info;
            // Feature bit 2 hides a widget from the picker
            if (info == null
                    || ((LauncherFlags.ATLEAST_P ? info.widgetFeatures : 0) & 2) == 0 && info.minSizeFulfilled) {
                return !appFilter.filteredComponents.contains(widgetItem.componentName);
            }
            return false;
        }
    }

    /**
     * Returns search boxes first, then installed providers, then shortcut config activities. On an
     * exception the partial list is still returned and the preview cache is still pruned.
     */
    public final ArrayList loadWidgetList(com.android.launcher3.LauncherAppState launcher, o2.WidgetProviderQuery query) {
        Context context = launcher.context;

        ArrayList<WidgetItem> updatedWidgets = new ArrayList<>();
        ArrayList widgetsAndShortcuts = new ArrayList<>();

        try {
            InvariantDeviceProfile idp = launcher.invariantProfile;
            PackageManager pm = launcher.context.getPackageManager();

            app.sort.LauncherAppWidgetProviderInfo item1 = getSearchBox();
            updatedWidgets.add(new WidgetItem(item1, idp, launcher.iconCache));
            widgetsAndShortcuts.add(item1);

            item1 = getSearchBoxMore();
            updatedWidgets.add(new WidgetItem(item1, idp, launcher.iconCache));
            widgetsAndShortcuts.add(item1);

            app.sort.WidgetManagerHelper mWidgetMgrHelper = new app.sort.WidgetManagerHelper(context);

            for ( AppWidgetProviderInfo p : mWidgetMgrHelper.getInstalledProviders(query)) {

                app.sort.LauncherAppWidgetProviderInfo item = app.sort.LauncherAppWidgetProviderInfo.fromProviderInfo(context, p);

                updatedWidgets.add(new WidgetItem(item, idp, launcher.iconCache));
                widgetsAndShortcuts.add(item);
            }

            for (c2.ShortcutConfigActivityInfo s : (ArrayList<c2.ShortcutConfigActivityInfo>) c2.ShortcutConfigActivityInfo.queryList(context, query)) {
                updatedWidgets.add(new WidgetItem(s, launcher.iconCache, pm));
                widgetsAndShortcuts.add(s);
            }

            updateWidgets(updatedWidgets, launcher, query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.android.launcher3.widget.WidgetPreviewLoader cacheDb = launcher.widgetPreviewLoader;
        // Packages of the current widgets, grouped by user serial number
        final LongSparseArray<HashSet<String>> packageUserToCounts = new LongSparseArray<>();
        for (o2.ComponentKey widgetKey : updatedWidgets) {
            long userSerial = cacheDb.userCache.getSerialNumber(widgetKey.user);
            HashSet<String> packages = packageUserToCounts.get(userSerial);
            if (packages == null) {
                packages = new HashSet<>();
                packageUserToCounts.put(userSerial, packages);
            }
            packages.add(widgetKey.componentName.getPackageName());
        }

        LongSparseArray<HashSet<String>> existingPackages = new LongSparseArray<>();
        // The serial is only compared when a query is given; otherwise 0 is never used.
        long userId = (query == null) ? 0 : cacheDb.userCache.getSerialNumber(query.user);
        Cursor c = null;
        try {
            c = cacheDb.db.query(
                    new String[]{"profileId", "packageName", "lastUpdated", "version"},
                    null, null);

            // Rows of packages that are gone, or whose version or update time changed, are
            // collected for removal.
            while (c.moveToNext()) {
                final long user = c.getLong(0);
                final String pkg = c.getString(1);
                final long lastUpdatedTime = c.getLong(2);
                final long version = c.getLong(3);

                // Only entries of the queried package and user are checked
                if (query != null && (!pkg.equals(query.packageName) || user != userId)) {
                    continue;
                }

                HashSet<String> updatedPackages = packageUserToCounts.get(user);
                if (updatedPackages != null && updatedPackages.contains(pkg)) {
                    final long[] versionInfo = cacheDb.getPackageVersion(pkg);
                    // Same version and update time: the entry is kept
                    if (versionInfo[0] == version && versionInfo[1] == lastUpdatedTime) {
                        continue;
                    }
                }

                HashSet<String> packages = existingPackages.get(user);
                if (packages == null) {
                    packages = new HashSet<>();
                    existingPackages.put(user, packages);
                }
                packages.add(pkg);
            }
            // Matching preview rows are removed per package and user serial.
            for (int i = 0; i < existingPackages.size(); i++) {
                long user = existingPackages.keyAt(i);
                cacheDb.userCache.getUserForSerialNumber(user);
                for (String pkg : existingPackages.valueAt(i)) {
                    cacheDb.removePackage(pkg, user);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an SQLException.
            if (c != null) {
                c.close();
            }
        }

        return widgetsAndShortcuts;
    }

    /**
     * Records each group key created during one update so its title and icon can be loaded
     * afterwards.
     */
    public static final class WidgetKeyCache {
        public final androidx.collection.ArrayMap<UserPackageKey, a2.ContentSource> cache = new androidx.collection.ArrayMap<>();

        public final a2.ContentSource getOrCreate(UserPackageKey k) {
            a2.ContentSource result = cache.getOrDefault(k, null);
            if (result == null) {
                result = new a2.ContentSource(k.packageName, k.type);
                result.user = k.user;
                cache.put(k, result);
            }
            return result;
        }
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
