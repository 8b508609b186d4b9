/*
 * Wraps a name filter as a Predicate. test casts each element to String and asks
 * Live2dMainActivity.matchesNameFilter, passing the bound id set, key and name set.
 */
package com.alvaza.browser.live2d;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public final class ActivityNameFilterPredicate implements Predicate {
    public final Live2dMainActivity activity;
    public final Set ids;
    public final String key;
    public final Set names;

    public ActivityNameFilterPredicate(Live2dMainActivity activity, Set ids, String key, HashSet names) {
        this.activity = activity;
        this.ids = ids;
        this.key = key;
        this.names = names;
    }

    @Override
    public final boolean test(Object obj) {
        // An element that is not a String throws ClassCastException here.
        return Live2dMainActivity.matchesNameFilter(this.activity, this.ids, this.key, this.names, (String) obj);
    }
}
