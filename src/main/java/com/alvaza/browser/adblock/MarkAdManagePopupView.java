/*
 * Shows a centered popup listing the sites saved in the launcher's marked-ad store, each row with
 * a delete button. The constructor takes the store from Launcher.instance, which is null when no
 * launcher exists, and then calls addInnerContent. onCreate finds the title, builds the adapter
 * and copies the store's sites into it under the store's lock. Row deletions go through
 * DeleteClickListener, which edits both the store and the adapter's list and then calls
 * updateTitle so the count matches.
 */
package com.alvaza.browser.adblock;

import common.MarkedAdStore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;

public class MarkAdManagePopupView extends CenterPopupView {

    public MarkedAdStore markAdStore;
    public int layoutId;
    public int itemLayoutId;
    public RecyclerView blockedListView;
    public TextView titleView;

    public MarkAdManagePopupView(Context context) {
        super(context);
        layoutId = R.layout.mark_ad_manage_popupview;
        itemLayoutId = R.layout.white_list_item;
        Launcher launcher = Launcher.instance;
        // May be null; updateTitle then shows a count of zero and onCreate leaves the list empty.
        markAdStore = launcher != null ? launcher.markedAdStore : null;
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return layoutId;
    }

    public BlockedListAdapter adapter;

    public final void updateTitle() {
        if (titleView == null) {
            return;
        }
        int adsNumber;
        if (markAdStore == null) {
            adsNumber = 0;
        } else {
            // The size is read under the store's own monitor, the same lock DeleteClickListener
            // holds while removing a site.
            synchronized (markAdStore) {
                adsNumber = markAdStore.sites.size();
            }
        }
        titleView.setText(getContext().getString(R.string.mark_ad_managed_title, adsNumber));
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        titleView                = findViewById(R.id.markAdTitle);
        // Runs before the list is set up because updateTitle only needs titleView and the store.
        updateTitle();

        blockedListView        = findViewById(R.id.blockedList);
        adapter                = new BlockedListAdapter();

        blockedListView.setAdapter(adapter);
        blockedListView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (markAdStore != null) {
            ArrayList<String> adList;
            synchronized (markAdStore) {
                // A snapshot is taken under the lock so the adapter works on its own list; later
                // store changes reach the rows only through the delete listener.
                adList = new ArrayList<>(markAdStore.sites);
            }
            adapter.items.clear();
            adapter.items.addAll(adList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are backed by items. The delete listener removes from items and then sends
     * notifyItemRemoved, so items must stay in step with what the RecyclerView has been told.
     */
    public final class BlockedListAdapter extends RecyclerView.Adapter<BlockedListAdapter.BlockedItemViewHolder> {
        public final ArrayList<String> items = new ArrayList<>();

        // Gives the delete listener access to the enclosing popup.
        public MarkAdManagePopupView getPopupView() {
            return MarkAdManagePopupView.this;
        }

        @Override
        public final BlockedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout params are not resolved
            // against the RecyclerView.
            View view = LayoutInflater.from(getContext()).inflate(itemLayoutId,  null);
            return new BlockedItemViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(BlockedItemViewHolder holder, int position) {
            final String item = items.get(position);
            holder.siteView.setText(item);
            // A new listener is made on every bind and carries the row's current URL, so a
            // recycled holder deletes the site it now shows.
            holder.deleteButton.setOnClickListener(
                    new DeleteClickListener(BlockedListAdapter.this, item)
            );
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final class BlockedItemViewHolder extends RecyclerView.ViewHolder {
            public TextView siteView;
            public ImageView deleteButton;

            public BlockedItemViewHolder(View rootView) {
                super(rootView);
                this.siteView = rootView.findViewById(R.id.site);
                final int target = R.id.delBtn;
                this.deleteButton = rootView
                        .findViewById(target);
            }
        }
    }
}
