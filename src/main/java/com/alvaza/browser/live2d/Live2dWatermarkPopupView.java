/*
 * Shows a centered popup that lists a model's expressions as checkboxes, where the user marks
 * which ones are watermarks and toggles automatic detection. The constructor copies its inputs and
 * seeds the selection with the checked names plus every locked name. The adapter binds rows from
 * that shared selection, and toggleSelection updates it and rebinds all rows. Confirming hands the
 * auto-detect state and a copy of the selection to the listener, then dismisses the popup.
 */
package com.alvaza.browser.live2d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Live2dWatermarkPopupView extends CenterPopupView {

    private final List<String> expressionNames;
    private final Set<String> lockedNames;
    private final String currentExpressionName;
    /**
     * Insertion-ordered, so the confirmed set lists the originally checked names first, then
     * locked ones, then names added in this popup.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private final boolean initiallyEnabled;
    private final OnConfirmListener listener;
    private CheckBox autoCheck;
    private Adapter adapter;

    public Live2dWatermarkPopupView(Context context,
                                    List<String> expressionNames,
                                    Set<String> checkedNames,
                                    Set<String> lockedNames,
                                    String currentExpressionName,
                                    boolean autoDetect,
                                    OnConfirmListener listener) {
        super(context);
        this.expressionNames = new ArrayList<>(expressionNames);
        this.lockedNames = new LinkedHashSet<>(lockedNames);
        this.currentExpressionName = currentExpressionName;
        // Locked names are forced into the selection so they start checked even when absent from
        // checkedNames.
        selected.addAll(checkedNames);
        selected.addAll(this.lockedNames);
        this.initiallyEnabled = autoDetect;
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.live2d_watermark_popup;
    }

    @Override
    public int getMaxWidth() {
        // Caps the width at 1080 even when the base class allows more.
        return Math.min(super.getMaxWidth(), 1080);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        autoCheck = findViewById(R.id.live2d_watermark_auto_check);
        autoCheck.setChecked(initiallyEnabled);

        RecyclerView recyclerView = findViewById(R.id.live2d_watermark_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        // Brings the current expression's row into view; a name not in the list is ignored.
        if (currentExpressionName != null) {
            int index = expressionNames.indexOf(currentExpressionName);
            if (index >= 0) {
                recyclerView.scrollToPosition(index);
            }
        }

        findViewById(R.id.live2d_watermark_cancel).setOnClickListener(new PopupPrimaryClickListener(this, 2));
        findViewById(R.id.live2d_watermark_confirm).setOnClickListener(new PopupSecondaryClickListener(this, 1));
    }

    public static void onCancelClicked(Live2dWatermarkPopupView popup, View v) {
        popup.dismiss();
    }

    public static void onConfirmClicked(Live2dWatermarkPopupView popup, View v) {
        popup.confirm();
    }

    private void confirm() {
        // A fresh copy is passed, so later changes to this popup's selection cannot alter the set
        // the listener received.
        listener.onConfirm(autoCheck.isChecked(), new LinkedHashSet<>(selected));
        dismiss();
    }

    private void toggleSelection(String name) {
        if (selected.contains(name)) {
            selected.remove(name);
        } else {
            selected.add(name);
        }
        if (adapter != null) {
            // Rebinds every row so each checkbox reflects the updated selection.
            adapter.notifyDataSetChanged();
        }
    }

    public class Adapter extends RecyclerView.Adapter<VH> {
        private Adapter() {
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live2d_watermark_expression_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            String name = expressionNames.get(position);
            // Computed once per bind and captured by the click handler below.
            boolean locked = lockedNames.contains(name);
            boolean isCurrent = name.equals(currentExpressionName);
            // The current expression is labelled through a format string and drawn in the accent
            // color; other rows show the bare name in gray.
            holder.check.setText(isCurrent
                    ? getContext().getString(R.string.live2d_expression_current, name)
                    : name);
            holder.check.setTextColor(ContextCompat.getColor(getContext(),
                    isCurrent ? R.color.colorAccent : R.color.gray_800));
            holder.check.setChecked(selected.contains(name));
            holder.check.setOnClickListener(v -> {
                // A CheckBox flips its own state before this listener runs, so a locked row is set
                // back to checked and its name stays in the selection.
                if (locked) {
                    holder.check.setChecked(true);
                    return;
                }
                toggleSelection(name);
            });
        }

        @Override
        public int getItemCount() {
            return expressionNames.size();
        }
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final CheckBox check;

        public VH(View itemView) {
            super(itemView);
            // The root view of each item layout must itself be a CheckBox, or this cast fails.
            check = (CheckBox) itemView;
        }
    }

    public interface OnConfirmListener {
        /**
         * selectedNames holds the names marked as watermarks, always including every locked name.
         */
        void onConfirm(boolean autoDetect, Set<String> selectedNames);
    }
}
