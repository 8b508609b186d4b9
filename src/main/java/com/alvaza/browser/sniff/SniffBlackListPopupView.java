/*
 * Centered popup that lists the launcher's sniff blacklist. It reuses the white-list layout and
 * row views, swapping in the blacklist description and title. The inner adapter uses the popup's
 * items list as its only data: onCreate fills it from Launcher.sniffBlackList. Each row shows a
 * site and a delete button, which is hidden for default entries. The add button is wired to a
 * shared PopupClickListener with code 1.
 */
package com.alvaza.browser.sniff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.popup.style.PopupClickListener;
import app.sniff.BlackListRemoveListener;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SniffBlackListPopupView extends CenterPopupView {

    /**
     * Raw list shared with the adapter, holding site strings with the most recently inserted at
     * index 0 and no duplicates added through addItems.
     */
    public ArrayList items = new ArrayList();
    public BlackListAdapter adapter;
    public EditText input;
    public RecyclerView blockedListView;
    /**
     * Shared with the white list; onCreate replaces the description text and reveals the blacklist
     * title when the layout has one.
     */
    public int layoutId = R.layout.white_list_popupview;

    @Override
    public int getImplLayoutId() {

        return this.layoutId;
    }

    public final class BlackListAdapter extends RecyclerView.Adapter {
        public final SniffBlackListPopupView owner = SniffBlackListPopupView.this;

        // Shows the set anew, newest first.
        public final void setData(LinkedHashSet<String> entries) {
            // Clearing first lets addItems insert every entry, so the list ends up as the set in
            // reverse order.
            owner.items.clear();
            addItems(entries);
        }

        public final class BlackListViewHolder extends RecyclerView.ViewHolder {

            public TextView siteView;
            public ImageView deleteButton;

            public BlackListViewHolder(View itemView) {

                super(itemView);
                this.siteView = itemView.findViewById(R.id.site);
                this.deleteButton = itemView.findViewById(R.id.delBtn);
            }
        }

        // Adds entries not yet listed to the top of the list.
        public final void addItems(LinkedHashSet<String> sites) {

            for (String site : sites) {

                // A linear contains check skips sites already listed, which keep their place;
                // inserting at 0 reverses the set's order, so {a, b, c} becomes c, b, a.
                if (!SniffBlackListPopupView.this.items.contains(site)) {

                    SniffBlackListPopupView.this.items.add(0, site);
                }
            }

            // A full refresh, since inserting at the top shifts every position.
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {

            return SniffBlackListPopupView.this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            BlackListViewHolder viewHolder = (BlackListViewHolder) holder;
            String site = (String) SniffBlackListPopupView.this.items.get(position);
            viewHolder.siteView.setText(site);

            // Default entries cannot be removed.
            boolean removable = Launcher.sniffBlackList.isDefault(site) ^ true;

            viewHolder.deleteButton.setVisibility(removable ? View.VISIBLE : View.GONE);
            // The listener captures the position and flag at bind time and is rebuilt on each
            // bind.
            viewHolder.deleteButton.setOnClickListener(new BlackListRemoveListener(BlackListAdapter.this, removable, site, position));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the row itself.
            return new BlackListViewHolder(LayoutInflater.from(SniffBlackListPopupView.this.getContext()).inflate(R.layout.white_list_item, parent, false));
        }
    }

    public SniffBlackListPopupView(Context context) {

        super(context);
        addInnerContent();
    }

    @Override
    public final void onCreate() {

        super.onCreate();

        input = findViewById(R.id.whiteListInput);

        TextView description = findViewById(R.id.whiteListDescription);
        description.setText(R.string.sniff_blacklist_desc);
        View title = this.findViewById(R.id.sniff_blacklist_title);

        // The layout may lack this title view.
        if (title != null) {

            title.setVisibility(View.VISIBLE);
        }

        this.blockedListView = this.findViewById(R.id.blockedList);
        this.adapter = new BlackListAdapter();
        this.blockedListView.setAdapter(this.adapter);

        this.blockedListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The list starts empty here, so the set's last entry is shown first.
        this.adapter.addItems(Launcher.sniffBlackList);
        this.findViewById(R.id.ad_white_add).setOnClickListener(new PopupClickListener(1, this));
    }
}
