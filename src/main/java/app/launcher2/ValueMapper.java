/*
 * Maps one object to a value by a rule chosen by kind. Kind 0 gives a shortcut's id, and kind 1
 * the package of a shortcut key's component. Kind 2 gives a new WidgetProviderQuery from a content
 * source's package and user, kind 4 a subscription's id, kind 5 a char sequence as a String, and
 * kind 6 a component's package. Kinds 3, 7 and any other kind pass the string to
 * AdWhiteList.trimEntry, StringConverter.convert or SniffBlackList.trimEntry.
 */
package app.launcher2;

import android.content.ComponentName;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;

import com.alvaza.browser.launcher3.folder.Folder;

import java.util.LinkedHashMap;
import java.util.function.Function;

public final class ValueMapper implements Function {
    final public int kind;
    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ShortcutInfo) obj).getId();
            case 1:
                return ((i2.ShortcutKey) obj).componentName.getPackageName();
            case 2: {
                a2.ContentSource contentSource = (a2.ContentSource) obj;
                return new o2.WidgetProviderQuery(contentSource.packageName, contentSource.user);
            }
            case 3:
                return app.adfilter.AdWhiteList.trimEntry((String) obj);
            case 4: {
                app.filter.FilterSubscription subscription = (app.filter.FilterSubscription) obj;
                LinkedHashMap<String, app.filter.FilterSubscription> linkedHashMap = app.adblock.AdBlockManager.filterRules;
                return subscription.getId();
            }
            case 5: {
                CharSequence sequence = (CharSequence) obj;
                Rect rect = Folder.tempRect;
                // toString turns any CharSequence, such as a styled one, into a plain String.
                return sequence.toString();
            }
            case 6:
                return ((ComponentName) obj).getPackageName();
            case 7:
                return t4.StringConverter.convert((String) obj);
            default:
                return app.sniff.SniffBlackList.trimEntry((String) obj);
        }
    }
}
