package com.alvaza.browser.launcher3;

import android.view.View;

import app.constants.ConstantHolder;

public final class SuggestionClickListener implements View.OnClickListener {
    public final Launcher.SuggestionBinder holder;
    public final String suggestion;

    public SuggestionClickListener(Launcher.SuggestionBinder holder, String suggestion) {
        this.holder = holder;
        this.suggestion = suggestion;
    }

    /**
     * Fills the input with the suggestion and puts the cursor after its last character. The list
     * closes (Launcher.startSearch) even when there is no input view.
     */
    @Override
    public final void onClick(View v) {
        if (holder.inputView != null) {
            holder.inputView.setText(suggestion);
            holder.inputView.setSelection(suggestion.length());
        }
        Launcher launcher = holder.this$0;
        ConstantHolder<Launcher> instanceHolder = Launcher.instanceHolder;
        launcher.startSearch();
    }
}
