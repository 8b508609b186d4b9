/*
 * Tests a subscription against the argument given at construction, choosing the test by mode. For
 * mode 0 the argument must be a String.
 */
package app.adblock.listeners;

import app.filter.FilterSubscription;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Mode 0 matches a subscription by name, ignoring case.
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
        }
        // Every other mode rejects all subscriptions.
        return false;
    }
}
