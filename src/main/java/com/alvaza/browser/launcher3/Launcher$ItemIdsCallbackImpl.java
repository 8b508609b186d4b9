package com.alvaza.browser.launcher3;

import callback.ItemIdsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ids and the list exactly as passed in; the list is not copied.
 */
public final class Launcher$ItemIdsCallbackImpl implements ItemIdsCallback {
    public final Integer[] ids;
    public final List items;

    public Launcher$ItemIdsCallbackImpl(Integer[] ids, ArrayList items) {
        this.ids = ids;
        this.items = items;
    }
}
