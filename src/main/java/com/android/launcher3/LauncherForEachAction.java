package com.android.launcher3;

import app.adblock.AdBlockManager;
import app.filter.FilterSubscription;

import java.util.function.Consumer;

/**
 * A per-item action of a forEach, picked by tag. Case 4 (g_2 case 14, target the AdBlockManager):
 * loads the stored list of each enabled filter subscription.
 */
public final class LauncherForEachAction implements Consumer<Object> {
    public final int tag;
    public final Object target;

    public LauncherForEachAction(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public void accept(Object item) {
        FilterSubscription subscription = (FilterSubscription) item;
        if (subscription.isEnabled) {
            ((AdBlockManager) target).filterManager.load(subscription.id);
        }
    }
}
