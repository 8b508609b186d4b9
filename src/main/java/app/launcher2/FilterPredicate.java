/*
 * Acts as one of several stream filters, chosen by the kind given at construction. Kind 0 keeps
 * AppInfoSet entries whose id is not -1, and kinds 1 to 3 drop null elements of three element
 * types. Kind 4 and the default delegate string checks to the ad whitelist and the sniff
 * blacklist, and kind 5 keeps non-empty strings.
 */
package app.launcher2;

import android.graphics.Rect;

import com.alvaza.browser.launcher3.folder.Folder;
import app.adfilter.AdWhiteList;
import iteminfo.AppInfoSet;
import app.sniff.SniffBlackList;

import java.util.Objects;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {

    public final int kind;
    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    /**
     * The element is cast without checking, so the stream's element type must match the kind or a
     * ClassCastException is thrown.
     */
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                AppInfoSet namespace = (AppInfoSet) obj;
                return namespace.id != -1;
            case 1:
                return Objects.nonNull((ItemSnapshot.Record) obj);
            case 2:
                return Objects.nonNull((com.android.launcher3.popup.b_2) obj);
            case 3:
                return Objects.nonNull((WidgetItem) obj);
            case 4:
                String url = (String) obj;
                return AdWhiteList.isNotEmpty(url);
            case 5:
                String item = (String) obj;
                Rect bounds = com.alvaza.browser.launcher3.folder.Folder.tempRect;
                return !item.isEmpty();
            default:
                String pkgName = (String) obj;
                boolean isActivity = SniffBlackList.isNonEmpty(pkgName);
                return isActivity;
        }
    }
}
