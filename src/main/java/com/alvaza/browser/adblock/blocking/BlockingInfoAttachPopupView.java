/*
 * Shows an attached popup that sums up ad blocking on the current tab. It has a title with the
 * number of unique blocked requests, a description with the unique, per-tab and global totals, and
 * a list of blocked requests with the rules they matched. onCreate wires up the views and the
 * adapter, and refreshInfo can update them only after that has run. The list is backed by
 * matchResults, an insertion-ordered map whose entries the adapter walks by position.
 */
package com.alvaza.browser.adblock.blocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.n_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adblock.BlockingInfo;

import com.alvaza.browser.adblockclient.MatchResult;
import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BlockingInfoAttachPopupView<T> extends AttachPopupView {

    public BlockedRequestAdapter adapter;
    /**
     * LinkedHashMap keeps insertion order, which gives each entry a fixed row position; only the
     * values are shown, never the keys.
     */
    public LinkedHashMap<String, MatchResult> matchResults;
    public TextView titleView;
    public TextView descriptionView;
    public RecyclerView recyclerView;

    public int itemLayoutId;
    public int layoutId;


    public BlockingInfoAttachPopupView(Context context) {
        super(context);
        matchResults = new LinkedHashMap<String, MatchResult>();
        layoutId = R.layout.blocking_info_popupview;
        itemLayoutId = R.layout.blocked_request_item;
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return layoutId;
    }

    public final void refreshInfo() {
        // Until onCreate has assigned both text views, calling this does nothing.
        if (titleView == null || descriptionView == null) {
            return;
        }
        // With no current tab this is null, which leaves both texts unchanged and skips the list
        // refresh.
        BlockingInfo blockingInfo = Launcher.getCurrentTab() != null ? Launcher.getCurrentTab().getBlockingInfo() : null;
        if (blockingInfo != null) {
            // With zero blocks, both texts are cleared instead of showing zero counts.
            if (blockingInfo.blockCount > 0) {
                titleView.setText(n_2.v(getContext().getString(R.string.blocked), blockingInfo.uniqueCount));
                // The description receives the unique count, this tab's block count and the
                // app-wide counter from Launcher.totalBlockCount, in that order.
                descriptionView.setText(n_2.v(getContext().getString(R.string.times_blocked), blockingInfo.uniqueCount, blockingInfo.blockCount, Launcher.totalBlockCount.get()));
            } else {
                titleView.setText("");
                descriptionView.setText("");
            }
        }
        if (blockingInfo != null) {
            // adapter is set in the same onCreate that assigns the text views, so the check at the
            // top ensures it exists here.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        titleView               = findViewById(R.id.title);
        descriptionView         = findViewById(R.id.titleDescription);
        recyclerView            = findViewById(R.id.blockedList);

        ImageView dismissButton = findViewById(R.id.dismissBtn);
        dismissButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View view) {
                        dismiss();
                    }
                }
        );

        adapter             = new BlockedRequestAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public final class BlockedRequestAdapter extends RecyclerView.Adapter<BlockedRequestAdapter.RequestViewHolder> {

        public RequestViewHolder onCreateViewHolder(
                final ViewGroup parent,
                final int viewType
        ) {
            final View view = LayoutInflater.from(BlockingInfoAttachPopupView.this.getContext()).inflate(itemLayoutId, null);
            return new RequestViewHolder(view);
        }

        public void onBindViewHolder(final RequestViewHolder holder, final int position) {
            // Walk the ordered map up to the entry at this position
            int p = 0;
            Map.Entry foundEntry = null;
            Iterator iterator = BlockingInfoAttachPopupView.this.matchResults.entrySet().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object o = iterator.next();
                    if (p == position) {
                        foundEntry = (Map.Entry) o;
                        break;
                    }
                    p++;
                } else {
                    break;
                }
            }
            // If the map has fewer entries than position, none is found and the holder keeps
            // whatever text it had before.
            if (foundEntry != null) {
                MatchResult matchResult = (MatchResult) foundEntry.getValue();
                holder.urlView.setText(matchResult.rscUrl);
                holder.ruleView.setText(n_2.v("{}  {}", matchResult.matchedRule, matchResult.ruleId));
            }
        }

        public int getItemCount() {
            // The count comes straight from the map, so after changing matchResults the adapter
            // must be notified before rows are bound again.
            return BlockingInfoAttachPopupView.this.matchResults.size();
        }

        public final class RequestViewHolder extends RecyclerView.ViewHolder {
            public TextView urlView;
            public TextView ruleView;

            public RequestViewHolder(final View rootView) {
                super(rootView);
                this.urlView                   = rootView.findViewById(R.id.blockedUrl);
                this.ruleView                  = rootView.findViewById(R.id.matchedRule);
            }
        }
    }
}
