/*
 * One predicate whose test changes with the kind chosen at construction. Kind 0 accepts widget
 * items with non-null info, and kind 1 accepts browser views with non-null history. Kind 2 accepts
 * any non-null ScriptInfo. Any other kind accepts strings for which ActivityWhiteList.isNonEmpty
 * is true. Each case casts its argument, so an argument of the wrong type throws
 * ClassCastException.
 */
package app.content;

import app.history.BrowserView;
import app.constants.ConstantHolder;
import app.launcher2.WidgetItem;
import app.script.ScriptInfo;
import app.settings.ActivityWhiteList;

import com.alvaza.browser.launcher3.Launcher;

import java.util.function.Predicate;

public final class ItemTypeFilter implements Predicate {
    public final int kind;

    public ItemTypeFilter(final int i) {
        this.kind = i;
    }

    @Override
    public final boolean test(Object item) {
        switch (this.kind) {
            case 0:
                // A null item throws NullPointerException in kinds 0 and 1. Kind 2 instead returns
                // false for null.
                WidgetItem widgetItem = (WidgetItem) item;
                if (widgetItem.info == null) {
                    return false;
                }
                return true;
            case 1:
                BrowserView browserView = (BrowserView) item;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                if (browserView.getHistory() == null) {
                    return false;
                }
                return true;
            case 2:
                if ((ScriptInfo) item == null) {
                    return false;
                }
                return true;
            default:
                String pkg = (String) item;
                return ActivityWhiteList.isNonEmpty(pkg);
        }
    }
}
