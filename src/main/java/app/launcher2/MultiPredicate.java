package app.launcher2;

import android.content.pm.ActivityInfo;

import com.android.launcher3.widget.picker.WidgetsFullSheet;
import com.alvaza.browser.launcher3.folder.Folder;
import com.alvaza.browser.web.view.ActivityCenterListPopupView;

import app.content.ContentItem;
import app.content.GridContent;
import app.content.HeaderItem;
import app.content.SearchHeaderItem;
import iteminfo.AppInfoSet;
import iteminfo.ContentSource;
import picker.WidgetsItemSource;
import utils.WidgetProviderQuery;

import java.util.function.Predicate;

/**
 * A Predicate whose test is chosen by kind. The type of target must match the kind, or the cast
 * fails.
 */
public final class MultiPredicate implements Predicate {

    public final Object target;
    public final int kind;
    public MultiPredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                ItemMatcher app = (ItemMatcher) target;
                return app.matches((AppInfoSet) obj);
            case 1:
                WidgetProviderQuery query = (WidgetProviderQuery) target;
                ContentItem item = (ContentItem) obj;
                boolean b = item instanceof GridContent;
                // Kind 1 keeps only GridContent entries from the query's package.
                if (b && item.source.packageName.equals(query.packageName)) {
                    return true;
                }
                return false;
            case 2:
                WidgetsFullSheet sheet = (WidgetsFullSheet) target;
                ContentItem entry = (ContentItem) obj;
                // Kind 2 keeps entries belonging to the sheet's user.
                return sheet.p.equals(entry.source.user);
            case 3:
                WidgetsItemSource itemSource = (WidgetsItemSource) target;
                ContentItem candidate = (ContentItem)obj;
                // Kind 3 always keeps headers. Other entries are kept only when both package and
                // user match the current key.
                boolean isHeader = candidate instanceof HeaderItem || candidate instanceof SearchHeaderItem;
                if (isHeader) {
                    return true;
                }
                ContentSource source = candidate.source;
                WidgetProviderQuery key = new WidgetProviderQuery(source.packageName, source.user);
                if (key.equals(itemSource.currentKey)) {
                    return true;
                }
                return false;
            case 4:
                com.alvaza.browser.launcher3.folder.Folder f = (Folder) target;
                // Kind 4 keeps names that differ from the folder's current name, ignoring case.
                return !((String) obj).equalsIgnoreCase(f.folderName.getText().toString());
            default:
                ActivityCenterListPopupView popupView = (ActivityCenterListPopupView) target;
                ActivityInfo info = (ActivityInfo)obj;
                int DEFAULT_INDEX = ActivityCenterListPopupView.DEFAULT_INDEX;
                // Any other kind keeps activities whose formatted package-and-name string is not
                // in the pinned set.
                String component = androidx.activity.n_2.v("{}/{}", info.packageName, info.name);
                if (!popupView.pinnedSet.contains(component)) {
                    return true;
                }
                return false;
        }
    }
}
