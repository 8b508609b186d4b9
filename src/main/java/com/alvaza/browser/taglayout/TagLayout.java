/*
 * A ViewGroup that flows its visible children left to right and wraps them into rows, keeping the
 * clear-all button as its last child. setTags rebuilds the tag views in front of that button and
 * shows the button only when there are tags. onMeasure and onLayout apply the same wrapping rule
 * and must stay in step.
 */
package com.alvaza.browser.taglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dahai.browser.R;

import java.util.List;

/**
 * Lays tags out in rows that wrap, followed by an action button (clear all).
 */
public class TagLayout extends ViewGroup {
    public TagView.TagClickListener tagClickListener;
    public TagView.TagLongClickListener tagLongClickListener;
    public final TagView actionButton;
    /**
     * Gap in pixels (6 dp) between tags in a row and between rows.
     */
    public final int spacing;

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        actionButton = new TagView(context, context.getString(R.string.tag_clear_all));
        actionButton.setBackgroundColor(Color.parseColor("#FFCDD2"));
        actionButton.setVisibility(GONE);
        // The button is added first and each tag is inserted in front of it, so it always stays
        // the final child.
        addView(actionButton);
    }

    public void setTags(List<String> tags) {
        removeAllTags();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            TagView view = new TagView(getContext(), tag);
            // The listener fields are read at click time, not captured, so a listener set after
            // setTags also applies to the tags already shown.
            view.setOnClickListener(v -> {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tag);
                }
            });
            view.setOnLongClickListener(v -> {
                if (tagLongClickListener != null) {
                    tagLongClickListener.onTagLongClick(tag);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            // Index childCount-1 places the tag just before the action button, which keeps the
            // list's order.
            addView(view, getChildCount() - 1);
        }
        // A null list ends earlier with no tags and the button hidden by removeAllTags; an empty
        // list gives the same result here.
        actionButton.setVisibility(tags.isEmpty() ? GONE : VISIBLE);
    }

    // Removes every tag; the action button stays, hidden.
    public void removeAllTags() {
        // Removes every child except the last one; when only the button is left, the count is 0
        // and nothing is removed.
        removeViews(0, getChildCount() - 1);
        actionButton.setVisibility(GONE);
    }

    public void setTagClickListener(TagView.TagClickListener listener) {
        tagClickListener = listener;
    }

    public void setTagLongClickListener(TagView.TagLongClickListener listener) {
        tagLongClickListener = listener;
    }

    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available to the rows inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child may be at most as wide as a row; its height is unconstrained, so each chip
            // takes its natural height.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A row wraps only if it already holds a child, so an over-wide first child still sits
            // alone. Example: maxWidth 300, spacing 6 and three widths of 120 put x at 0, 126 and
            // 252; since 252+120 > 300, the third child moves to row two.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Width always takes the spec's size. Height is the total of the rows plus padding,
        // limited by the spec through resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the widths measured in onMeasure and the same wrap test, so child positions match
        // the measured height.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
