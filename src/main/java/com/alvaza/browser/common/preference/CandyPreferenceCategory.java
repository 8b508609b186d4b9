/*
 * Category header for a preference screen whose title and summary can act as clickable links.
 * Callers set titleClickListener and summaryClickListener before the category is bound.
 * onBindViewHolder() then looks up the standard title and summary views, keeps them in the public
 * fields, and attaches the listeners. It underlines the title only while a title listener is
 * present.
 */
package com.alvaza.browser.common.preference;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import com.dahai.browser.R;

import androidx.preference.PreferenceViewHolder;

/**
 * Description： 自定义分类
 */
public class CandyPreferenceCategory extends PreferenceCategory {
    /**
     * Read only at bind time, so a change made later takes effect on the next bind.
     */
    public View.OnClickListener titleClickListener;
    public View.OnClickListener summaryClickListener;
    public TextView titleView;
    public TextView summaryView;

    public CandyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CandyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandyPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (TextView) holder.findViewById(android.R.id.title);
        summaryView = (TextView) holder.findViewById(android.R.id.summary);

        if (titleView != null) {
            titleView.setAllCaps(false);
            titleView.setTextColor(getContext().getColor(R.color.gray_800));
            titleView.setOnClickListener(titleClickListener);
            // The underline is also cleared when there is no listener, because the bound view may
            // still carry the flag from an earlier bind that had one.
            if (titleClickListener != null) {
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        // Unlike the title, a null listener leaves any listener the summary view already had.
        if (null != summaryView && null != summaryClickListener) {
            summaryView.setOnClickListener(summaryClickListener);
        }
    }
}
