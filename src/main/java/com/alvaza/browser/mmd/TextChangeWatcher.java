/*
 * Writes the edited text into one dance item's name after every change. The before and during
 * callbacks do nothing.
 */
package com.alvaza.browser.mmd;

import android.text.Editable;
import android.text.TextWatcher;

import app.files.DanceGroupStore;

/** Keeps the dance item's name in sync with the edited text. */
public final class TextChangeWatcher implements TextWatcher {
    public final DanceGroupStore.DanceItem item;

    public TextChangeWatcher(DanceGroupStore.DanceItem item) {
        this.item = item;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // toString copies the current text, so later edits do not change the stored name until the
        // next callback. An empty field gives an empty name.
        item.name = editable.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
