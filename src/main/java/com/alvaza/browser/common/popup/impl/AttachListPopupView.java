/*
 * Shows a list popup anchored to a view, with optional per-row icons and highlighting of one row.
 * The caller sets `items` before `onCreate` runs. `onCreate` turns `items` into display strings in
 * `itemTexts`, binds them through a `ListAdapter`, and wires row clicks. A click reports the row
 * position and an id to `selectListener`, then dismisses the popup when
 * `popupInfo.autoOpenSoftInput` is true. When `selectable` is false, only the text view of each
 * row reacts, through `ItemClickListener`.
 */
package com.alvaza.browser.common.popup.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.common.popup.widget.VerticalRecyclerView;
import com.dahai.browser.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

import s6.ItemViewHolder;
import s6.ListAdapter;

import app.popup.anim.IconClickCallback;
import app.popup.anim.SelectListener;

import display.DensityUtils;

public class AttachListPopupView extends AttachPopupView {
    public RecyclerView recyclerView;
    /**
     * Alignment applied to each row's container, but only when the default row layout is used.
     */
    public int gravity = Gravity.CENTER;
    /**
     * Holds either string resource ids (`Integer`) or `String`s; the type of the first element
     * decides how the whole array is read.
     */
    public Object[] items;
    public ArrayList itemTexts = new ArrayList();
    public SelectListener selectListener;
    /**
     * Row drawn with a border; the default -1 highlights no row.
     */
    public int checkedPosition = -1;
    public boolean selectable = true;
    public int implLayoutId;
    public int adapterLayoutId;
    /**
     * Icon resources matched to rows by index; rows past the end of this array, or all rows when
     * it is null, show no icon.
     */
    public int[] icons;
    public IconClickCallback iconClickCallback;

    public AttachListPopupView(Context context, int aLayout, int aLayout2) {
        super(context);
        this.implLayoutId = aLayout;
        this.adapterLayoutId = aLayout2;
        addInnerContent();
    }

    @Override
    public final void applyDarkTheme() {
        super.applyDarkTheme();
        ((VerticalRecyclerView) recyclerView).setupDivider(true);
    }

    @Override
    public final void applyLightTheme() {
        super.applyLightTheme();
        ((VerticalRecyclerView) recyclerView).setupDivider(false);
    }


    @Override
    public int getImplLayoutId() {
        // A layout id of 0 means no custom layout was given, so the default list layout is used.
        return implLayoutId == 0 ? R.layout.popup_attach_impl_list : implLayoutId;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.recyclerView = findViewById(R.id.recyclerView);
        // A vertical layout manager is set here only for a custom layout; with the default layout
        // none is set in this method.
        if (this.implLayoutId != 0) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }
        // Cleared first so that running `onCreate` again does not append duplicate texts.
        itemTexts.clear();
        ArrayList resIds = new ArrayList(items == null ? 0 : items.length);
        if ((items == null ? 0 : Array.getLength(items)) != 0) {
            if (items[0] instanceof Integer) {
                for (int i = 0; i < items.length; i++) {
                    int resId = (Integer) items[i];
                    // Negative ids are skipped, so `items` is rebuilt from the kept ids. This
                    // keeps `items[i]` aligned with `itemTexts[i]`, which the click handlers rely
                    // on; e.g. {r1, -1, r2} becomes {r1, r2} with two texts.
                    if (resId >= 0) {
                        resIds.add(resId);
                        itemTexts.add(getContext().getString(resId));
                    }
                }
                items = resIds.toArray();
            } else {
                for (int i = 0; i < items.length; i++) {
                    itemTexts.add((String) items[i]);
                }
            }
        }
        ListAdapter listAdapter = new ListAdapter(adapterLayoutId == 0 ? R.layout.popup_adapter_text : adapterLayoutId, this.itemTexts) {
            @Override
            public final void onBind(ItemViewHolder viewHolder, Object item, int i) {
                String text = (String) item;
                View itemView = viewHolder.itemView;
                View container = viewHolder.findView(R.id.tv_container);
                // Compared by adapter position, so `checkedPosition` must index the filtered list.
                if (checkedPosition == i) {
                    container.setBackgroundResource(R.drawable.tab_item_border);
                } else {
                    container.setBackground(null);
                }
                viewHolder.setText(text);
                View textView = viewHolder.findView(R.id.tv_text);
                // Non-selectable lists drop the row-wide click and react only to taps on the text
                // view; selectable lists use the adapter listener set below.
                if (!selectable) {
                    itemView.setOnClickListener(null);
                    textView.setOnClickListener(new ItemClickListener(AttachListPopupView.this, i));
                }
                ImageView imageView = (ImageView) viewHolder.findViewOrNull(R.id.iv_image);
                if (icons == null || icons.length <= i) {
                    DensityUtils.setVisible(imageView, false);
                } else if (imageView != null) {
                    DensityUtils.setVisible(imageView, true);
                    imageView.setBackgroundResource(icons[i]);
                    if (iconClickCallback != null) {
                        imageView.setOnClickListener(new IconClickListener(AttachListPopupView.this, i));
                    }
                }
                // Text colour and gravity are forced only for the default row layout, so custom
                // row layouts keep their own styling.
                if (adapterLayoutId == 0) {
                    ((TextView) viewHolder.findView(R.id.tv_text)).setTextColor(getResources().getColor(R.color._xpopup_dark_color));
                    ((LinearLayout) viewHolder.findView(R.id.tv_container)).setGravity(gravity);
                }
            }
        };
        if (selectable) {
            listAdapter.itemClickListener = i -> {
                if (AttachListPopupView.this.selectListener != null) {
                    Object item = AttachListPopupView.this.items[i];
                    // The id is the string resource id when `items` held ids, otherwise the
                    // position itself.
                    int id = item instanceof Integer ? (Integer) item : i;
                    AttachListPopupView.this.selectListener.onSelect(i, id);
                }
                if (Boolean.TRUE.equals(AttachListPopupView.this.popupInfo.autoOpenSoftInput)) {
                    AttachListPopupView.this.dismiss();
                }
            };
        }
        this.recyclerView.setAdapter(listAdapter);
        // The default layout gets the light theme and a rounded background with a 15-pixel corner
        // radius; custom layouts keep their own background.
        if (this.implLayoutId == 0) {
            applyLightTheme();
            View view = this.popupBackground;
            int dialogBackgroundColor = getResources().getColor(R.color._xpopup_light_color);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(dialogBackgroundColor);
            gradientDrawable.setCornerRadius(15f);
            view.setBackground(gradientDrawable);
        }
    }
}
