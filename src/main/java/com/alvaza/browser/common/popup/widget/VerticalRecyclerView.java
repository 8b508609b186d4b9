/*
 * A RecyclerView that lays out its items as one vertical, non-reversed list and can draw a thin
 * divider between rows, tinted for a dark or light theme. The constructor installs the layout
 * manager. setupDivider() may be called any number of times; each call removes the decoration it
 * added before, so repeated calls never stack dividers.
 */
package com.alvaza.browser.common.popup.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dahai.browser.R;

import display.DensityUtils;

import app.drag.ListDividerDecoration;

public class VerticalRecyclerView extends RecyclerView {
    /**
     * Holds the decoration added by setupDivider() so the next call can remove it. It stays null
     * until the first call.
     */
    ListDividerDecoration dividerDecoration;

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 1: 垂直方向
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    public void setupDivider(Boolean is_dark) {
        ListDividerDecoration divider = new ListDividerDecoration(getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(is_dark ? R.color._xpopup_list_dark_divider : R.color._xpopup_list_divider));
        // Intrinsic size is 10 px wide and half a dp tall, which is 1 px on a screen with density
        // 2.
        drawable.setSize(10, DensityUtils.dpToPx(getContext(), 0.5f));

        divider.divider = drawable;
        // 添加分割线; a later call (another theme) replaces the earlier divider
        if (dividerDecoration != null) {
            removeItemDecoration(dividerDecoration);
        }
        dividerDecoration = divider;
        addItemDecoration(divider);
    }
}
