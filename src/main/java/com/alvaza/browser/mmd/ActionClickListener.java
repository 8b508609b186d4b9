/*
 * Handles clicks for two unrelated views, picked by mode. Mode 0 flips a dance item's pinned flag
 * and has the dance popup rebuild its groups. Every other mode records the clicked script on a
 * ScriptAdapter and shows a dialog of detail items.
 */
package com.alvaza.browser.mmd;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.files.DanceGroupStore;
import app.script.ScriptInfo;
import app.sellador.ScriptAdapter;

import com.dahai.browser.R;

import java.util.HashMap;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // target and payload are cast according to mode. A caller must pair mode 0 with an
        // MMDDancePopupView and a DanceItem, and any other mode with a ScriptAdapter and a
        // ScriptInfo. A mismatch throws ClassCastException.
        switch (mode) {
            case 0:
                MMDDancePopupView picker = (MMDDancePopupView) target;
                DanceGroupStore.DanceItem item = (DanceGroupStore.DanceItem) payload;
                HashMap<String, String> map = MMDDancePopupView.durationCache;
                item.pinned = !item.pinned;
                picker.rebuildGroups();
                break;
            default:
                ScriptAdapter scriptAdapter = (ScriptAdapter) target;
                // The script is stored before the dialog opens. The adapter is also the dialog's
                // item listener, so it already holds the clicked script when an item is chosen.
                scriptAdapter.selected = (ScriptInfo) payload;
                CharSequence[] textArray = scriptAdapter.activity.getResources().getTextArray(R.array.sellador_detail_items);

                AlertDialog.Builder builder = new AlertDialog.Builder(scriptAdapter.activity);
                builder.setItems(textArray, scriptAdapter);
                builder.create().show();

                break;
        }
    }
}
