/*
 * RecyclerView adapter and grid layout for the all-apps list, driven by the item list in
 * AppsModel. An item's itemType serves as both its view type and a bit flag: 2 is an app icon, 4
 * the empty-search view showing the loading message, 8 the market-search row and 16 a divider. Any
 * other type is looked up among the supplied sections, which create and bind their own holders.
 * Icons and section items take one column's share of the span count, and everything else spans the
 * full row. The nested layout manager subtracts non-icon items from the counts and indices it
 * reports to accessibility services.
 */
package com.alvaza.browser.launcher3.allapps;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.e_2;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.allapps.menu.ItemActionPredicate;

import handlers.ItemClickHolder;
import handlers.ItemClickListener;
import handlers.LongClickHolder;

import model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;

public final class AllAppsGridAdapter extends RecyclerView.Adapter {

    /**
     * True when any bit of flag is set in value, so in span and accessibility counts any item type
     * with bit 2 set is treated as an icon.
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One entry of appsModel.adapterItems; this adapter reads only itemType and, for icon items,
     * appInfo.
     */
    public static final class AdapterItem {
        public int viewType = 0;
        public int itemType;
        public int rowIndex;
        public int columnIndex;
        public AppInfo appInfo = null;
    }

    public final AppsGridLayoutManager gridLayoutManager;

    public final class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        public SpanSizeLookup() {
            setSpanIndexCacheEnabled(true);
        }

        /**
         * The span count is set to numColumns, so with 5 columns an icon takes 5 / 5 = 1 span and
         * a full-width item 5 spans; if the span count were 10 with 5 columns, icons would take 2
         * spans each.
         */
        @Override
        public final int getSpanSize(int position) {
            int itemType = appsModel.adapterItems.get(position).itemType;
            int spanCount = gridLayoutManager.getSpanCount();
            if (hasFlag(itemType, 2)) { // icon item
                return spanCount / numColumns;
            } else if (getSectionForViewType(itemType) != null) {
                return spanCount / numColumns;
            }
            return spanCount;
        }
    }

    public final LayoutInflater inflater;
    /**
     * Read once from the device profile and used as the span count; span sizes divide by it, so it
     * must not be zero.
     */
    public int numColumns;

    public final AppsModel appsModel;
    public String loadingMessage;
    public final AllAppsSection[] sections;
    /**
     * Only whether this is null is read here; it decides if the market row is shown or gone.
     */
    public Intent marketIntent;
    /**
     * Non-final like focusListener, but both are applied only to icon views created after they are
     * set.
     */
    public View.OnLongClickListener longClickListener;
    public final ItemClickListener itemClickListener;
    public View.OnFocusChangeListener focusListener;
    public final Launcher launcher;

    public AllAppsGridAdapter(
            Launcher baseLauncherActivity,
            LayoutInflater layoutInflater,
            AppsModel appsModel,
            AllAppsSection[] sections
    ) {
        Resources resources = baseLauncherActivity.getResources();
        this.longClickListener = LongClickHolder.listener;
        this.launcher = baseLauncherActivity;
        this.appsModel = appsModel;
        this.loadingMessage = resources.getString(R.string.all_apps_loading_message);
        // The span lookup is installed before any layout, and setSpanCount then widens the manager
        // from its initial single span to numColumns.
        SpanSizeLookup spanSizeLookup = new SpanSizeLookup();
        this.gridLayoutManager = new AppsGridLayoutManager();
        AppsGridLayoutManager gridLayoutManager = this.gridLayoutManager;
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        this.inflater = layoutInflater;
        this.itemClickListener = ItemClickHolder.listener;
        this.sections = sections;
        this.numColumns = baseLauncherActivity.deviceProfile.allAppsColumns;
        // Calling getClass on each section only dereferences it, so a null entry throws
        // NullPointerException here rather than later during lookup.
        for (AllAppsSection allAppsSection : this.sections) {
            allAppsSection.getClass();
        }
        gridLayoutManager.setSpanCount(this.numColumns);
    }

    @Override
    public final int getItemCount() {
        return this.appsModel.adapterItems.size();
    }

    /**
     * Because the item type doubles as the view type, onCreateViewHolder and onBindViewHolder
     * branch on the same values.
     */
    @Override
    public final int getItemViewType(int position) {
        return appsModel.adapterItems.get(position).itemType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) { // icon item
            BubbleTextView bubbleTextView = (BubbleTextView) inflater.inflate(R.layout.all_apps_icon, parent, false);
            bubbleTextView.setLongPressTimeoutFactor(1.0f);
            bubbleTextView.setOnFocusChangeListener(focusListener);
            bubbleTextView.setOnClickListener(itemClickListener);
            bubbleTextView.setOnLongClickListener(longClickListener);
            // Icon height is fixed to the device profile's cell height instead of the inflated
            // layout's value.
            bubbleTextView.getLayoutParams().height = launcher.deviceProfile.allAppsCellHeight;
            holder = new ItemViewHolder(bubbleTextView);
        } else if (viewType == 16) {
            holder = new ItemViewHolder(inflater.inflate(R.layout.all_apps_divider, parent, false));
        } else if (viewType == 4) {
            holder = new ItemViewHolder(inflater.inflate(R.layout.all_apps_empty_search, parent, false));
        } else if (viewType == 8) {
            View view = inflater.inflate(R.layout.all_apps_search_market, parent, false);
            view.setOnClickListener(new e_2(7, this));
            holder = new ItemViewHolder(view);
        } else {
            // Any other type must be claimed by a section; otherwise the adapter throws, so a new
            // item type needs either a branch here or a section that accepts it.
            AllAppsSection section = getSectionForViewType(viewType);
            if (section != null) {
                holder = section.onCreateViewHolder();
            } else {
                throw new RuntimeException("@t0:DRwvzP: Unexpected view type");
            }
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to ItemViewHolder, so a section's onCreateViewHolder must return
        // that class or binding fails with ClassCastException.
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        int itemViewType = viewHolder.getItemViewType();
        if (itemViewType != 2) {
            if (itemViewType != 4) {
                if (itemViewType != 8) {
                    if (itemViewType != 16) {
                        AllAppsSection section = getSectionForViewType(viewHolder.getItemViewType());
                        if (section != null) {
                            section.onBindViewHolder(viewHolder, position);
                        }
                    }
                } else if (this.marketIntent != null) {
                    ((TextView) viewHolder.itemView).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) viewHolder.itemView).setVisibility(View.GONE);
                }
            } else {
                TextView textView = (TextView) viewHolder.itemView;
                textView.setText(this.loadingMessage);
                // Gravity 17 is CENTER, used when a search ran and matched no apps; 8388627 is
                // START combined with CENTER_VERTICAL for every other case.
                textView.setGravity((appsModel.searchResults != null && appsModel.appCount == 0) ? 17 : 8388627);
            }
        } else {
            AdapterItem adapterItem = appsModel.adapterItems.get(position);
            AppInfo appInfo = adapterItem.appInfo;
            BubbleTextView bubbleTextView = (BubbleTextView) viewHolder.itemView;
            // A recycled icon view may still hold the previous app's badge and a running scale
            // animation, so the badge is cleared and the animation cancelled before its scale is
            // zeroed and the new app is applied.
            bubbleTextView.badgeInfo = null;
            bubbleTextView.badgeParams.color = 0;
            Animator scaleAnimator = bubbleTextView.badgeScaleAnim;
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }
            bubbleTextView.badgeParams.scale = 0.0f;
            bubbleTextView.forceHideBadge = false;
            bubbleTextView.setBackground(null);
            bubbleTextView.applyFromAppInfo(appInfo);
        }
    }

    /**
     * Returning true tells RecyclerView to recycle the holder even when its view still has
     * transient state, such as a running animation.
     */
    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        return true;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled((ItemViewHolder) holder);
    }

    /**
     * Scans the sections on every call and returns the first one whose predicate accepts the view
     * type, or null; span lookup, creation and binding all depend on it.
     */
    public final AllAppsSection getSectionForViewType(int viewType) {
        return (AllAppsSection) Arrays.stream(sections).filter(new ItemActionPredicate(viewType)).findFirst()
               .orElse(null);
    }

    /**
     * Created with the launcher as context and a single span; the adapter constructor raises the
     * span count to numColumns.
     */
    public class AppsGridLayoutManager extends GridLayoutManager {
        public AppsGridLayoutManager() {
            super(launcher, 1);
        }

        @Override
        public final int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
            return super.getRowCountForAccessibility(recycler, state) - getNonHeaderCountBefore(appsModel.adapterItems.size() - 1);
        }

        @Override
        public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            // The reported item count is the number of apps, not the adapter size, and both
            // indices are shifted down by the non-icon items up to them, clamped at 0.
            event.setItemCount(appsModel.appCount);
            event.setFromIndex(Math.max(0, event.getFromIndex() - getNonHeaderCountBefore(event.getFromIndex())));
            event.setToIndex(Math.max(0, event.getToIndex() - getNonHeaderCountBefore(event.getToIndex())));
        }

        @Override
        public final void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler, RecyclerView.State state, View host, AccessibilityNodeInfoCompat accessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, accessibilityNodeInfo);
            ViewGroup.LayoutParams layoutParams = host.getLayoutParams();
            AccessibilityNodeInfoCompat.CollectionItemInfoCompat collectionItemInfo = accessibilityNodeInfo.getCollectionItemInfo();
            if (layoutParams instanceof GridLayoutManager.LayoutParams && collectionItemInfo != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) layoutParams;
                // The row index is lowered by the number of non-icon items up to and including
                // this item's adapter position, while the column and spans stay as the superclass
                // set them.
                accessibilityNodeInfo.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                        collectionItemInfo.getRowIndex()
                                - getNonHeaderCountBefore(lp.getBindingAdapterPosition()),
                        collectionItemInfo.getRowSpan(),
                        collectionItemInfo.getColumnIndex(),
                        collectionItemInfo.getColumnSpan(),
                        collectionItemInfo.isHeading(),
                        collectionItemInfo.isSelected()));
            }
        }

        /**
         * Counts items without the icon bit at positions 0 through i inclusive, with i capped at
         * the last index; a negative i gives 0. Example: types [16, 2, 2, 8] with i = 3 give 2.
         */
        public final int getNonHeaderCountBefore(int i) {
            ArrayList<AdapterItem> arrayList = appsModel.adapterItems;
            int max = Math.min(i, arrayList.size() - 1);
            int count = 0;
            for (int index = 0; index <= max; index++) {
                int itemType = arrayList.get(index).itemType;
                if (!hasFlag(itemType, 2)) { // icon item
                    count++;
                }
            }
            return count;
        }
    }
}
