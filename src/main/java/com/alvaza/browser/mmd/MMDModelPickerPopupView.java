/*
 * A centred popup that builds one row per model entry in onCreate. Each row shows the entry's name
 * and the name of its directory. Each row gets a ModelSelectListener that carries the row's index
 * and entry, and the cancel button gets a PopupClickListener in mode 2.
 */
package com.alvaza.browser.mmd;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that lists the available models and lets the user pick one.
 */
public class MMDModelPickerPopupView extends CenterPopupView {

    public static final int DEFAULT_INDEX = 0;

    /**
     * This is the caller's list itself, not a copy, so entries the caller adds show up the next
     * time onCreate builds the rows.
     */
    public final List<MmdManager.ModelEntry> items;
    public PickerListener listener;

    public MMDModelPickerPopupView(Context context, ArrayList<MmdManager.ModelEntry> listData) {
        super(context);
        this.items = listData;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LinearLayout list = (LinearLayout) findViewById(R.id.mmd_picker_list);
        // Old rows are removed first, so running onCreate again does not duplicate the entries.
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            MmdManager.ModelEntry entry = items.get(i);
            View row = View.inflate(getContext(), R.layout.mmd_model_picker_item, null);
            TextView nameView = (TextView) row.findViewById(R.id.mmd_picker_item_name);
            TextView dirView = (TextView) row.findViewById(R.id.mmd_picker_item_dir);
            nameView.setText(entry.name);
            // An entry with no directory shows an empty label instead of failing on null.
            dirView.setText(entry.dir != null ? entry.dir.getName() : "");
            row.setOnClickListener(new ModelSelectListener(this, index, entry));
            list.addView(row);
        }
        findViewById(R.id.mmd_picker_cancel).setOnClickListener(new PopupClickListener(this, 2));
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.mmd_model_picker_popup;
    }

    public interface PickerListener {

    }

}
