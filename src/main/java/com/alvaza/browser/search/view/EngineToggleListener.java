/*
 * Selection callback for the engine grid that flips the tapped engine's checked mark, redraws that
 * tile and saves the owner's list at once.
 */
package com.alvaza.browser.search.view;

import app.popup.anim.SelectListener;
import app.search3.SearchEngine;

/**
 * 高亮搜索引擎
 */
public final class EngineToggleListener implements SelectListener {

    public final SearchEngineAttachPopupView owner;

    public EngineToggleListener(SearchEngineAttachPopupView owner) {
        this.owner = owner;
    }

    @Override
    public void onSelect(int index, int resId) {
        final SearchEngine engine = (SearchEngine) owner.engines.get(index);
        // The search box's current engine is forced to stay checked, so tapping it can never clear
        // its mark.
        engine.checked = owner.searchBox.currentEngine.equals(engine) ? true : !engine.checked;
        owner.adapter.notifyItemChanged(index);
        owner.saveEngines(owner.engines);
    }
}
