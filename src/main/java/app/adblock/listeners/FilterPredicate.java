package app.adblock.listeners;

import apps.AppInfoSet;

import apps.AppInfo;

import app.filter.FilterSubscription;

import java.io.Serializable;
import java.util.HashSet;
import java.util.function.Predicate;

/**
 * Mode 0 matches a subscription by name, ignoring case. Mode 1 matches an app by exact package
 * name. Any other mode checks whether the object is in the HashSet argument.
 */
public final class FilterPredicate implements Predicate {
    public final int mode;
    public final Serializable arg;

    public FilterPredicate(Serializable serializable, int mode) {
        this.mode = mode;
        this.arg = serializable;
    }

    public final boolean test(Object obj) {
        switch(mode) {
            case 0: {
                String id = (String) this.arg;
                return ((FilterSubscription) obj).name.equalsIgnoreCase(id);
            }
            case 1: {
                String name = (String) this.arg;
                return ((AppInfo) obj).info.getPackageName().equals(name);
            }
        }
        HashSet set = (HashSet) this.arg;
        return set.contains((AppInfoSet) obj);
    }
}
