/*
 * Tests one object by a rule chosen by kind, so one class can serve as several stream filters.
 * Kind 0 keeps null icon pack configs, and kind 1 keeps subscriptions whose needUpdate returns
 * true. Kinds 2 and 3 keep non-null char sequences, and kind 4 keeps non-null component names. Any
 * other kind keeps strings that SniffBlackList.isNotEmptyDomain accepts.
 */
package app.launcher2;

import android.content.ComponentName;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.function.Predicate;

public final class ItemFilter implements Predicate {

    final public int kind;
    public ItemFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return Objects.isNull((iteminfo.IconPackConfig) obj);
            case 1: {
                app.filter.FilterSubscription subscription = (app.filter.FilterSubscription) obj;
                LinkedHashMap<String, app.filter.FilterSubscription> linkedHashMap = app.adblock.AdBlockManager.filterRules;
                return subscription.needUpdate();
            }
            case 2:
                return Objects.nonNull((CharSequence) obj);
            case 3:
                return Objects.nonNull((CharSequence) obj);
            case 4:
                return Objects.nonNull((ComponentName) obj);
            default:
                return app.sniff.SniffBlackList.isNotEmptyDomain((String) obj);
        }
    }
}
