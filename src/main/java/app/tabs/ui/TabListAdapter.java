/*
 * Feeds a RecyclerView with one row per entry in Launcher.tabs, reading each tab from the Launcher
 * at bind time. Each row shows a thumbnail, a title with fallbacks, a border on the current tab,
 * and share, copy, bookmark and close buttons. Binding creates click listeners that capture the
 * row position. The close and select listeners call notifyDataSetChanged so that every row rebinds
 * with current positions.
 */
package app.tabs.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files.NetworkUtils;
import app.history.BrowserView;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

public final class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * context inflates rows and resolves the welcome string; rootView gives the bookmark popup its
     * anchor.
     */
    public Context context;
    public View rootView;

    /**
     * Caches the row's child views once per inflated layout_tab_item, so binding avoids repeated
     * lookups.
     */
    public static final class TabViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView closeButton;
        public ImageView shareButton;
        public ImageView copyButton;
        public ImageView favoriteButton;
        public ImageView previewImage;
        public FrameLayout frameLayout;

        public TabViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            closeButton = itemView.findViewById(R.id.item_close_button);
            shareButton = itemView.findViewById(R.id.btn_share);
            copyButton = itemView.findViewById(R.id.btn_copy);
            favoriteButton = itemView.findViewById(R.id.btn_favorite);
            previewImage = itemView.findViewById(R.id.tab_preview);
            frameLayout = itemView.findViewById(R.id.tab_item_framelayout);
        }
    }

    public TabListAdapter(Activity activity, View rootView) {
        this.context = activity;
        this.rootView = rootView;
    }

    @Override
    public final int getItemCount() {
        Launcher.getCurrentTab();
        return Launcher.tabs.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // A single view type is used, and onCreateViewHolder ignores viewType.
        return 101;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TabViewHolder)) {
            return;
        }
        TabViewHolder viewHolder = (TabViewHolder) holder;
        BrowserView tab = Launcher.getTab(position, true);
        BrowserView activeTab = Launcher.getCurrentTab();
        // A missing tab or no current tab leaves the recycled row showing whatever it held before.
        if (tab == null || activeTab == null) {
            return;
        }

        // The current tab calls captureScreenshot(false) before its thumbnail is read below, and
        // it gets the border drawable.
        if (tab.equals(activeTab)) {
            activeTab.captureScreenshot(false);
            viewHolder.frameLayout.setBackgroundResource(R.drawable.tab_item_border);
        } else {
            // Clearing the background stops a recycled row from keeping the border of a tab it
            // showed earlier.
            viewHolder.frameLayout.setBackground(null);
        }

        Bitmap thumbnail = tab.captureThumbnail();
        // With no thumbnail, the row's previous image is cleared.
        if (thumbnail != null) {
            viewHolder.previewImage.setImageBitmap(thumbnail);
        } else {
            viewHolder.previewImage.setImageDrawable(null);
        }

        // The title falls back in order: page title, then getTransUrl, then the new_tab_welcome
        // string, so a tab with both of the first two blank shows the welcome text.
        String title = !NetworkUtils.isAboutBlank(tab.getTitle(), false)
                ? tab.getTitle()
                : tab.getTransUrl();
        if (NetworkUtils.isAboutBlank(title, false)) {
            title = context.getString(R.string.new_tab_welcome);
        }
        viewHolder.titleView.setText(title);
        viewHolder.previewImage.setOnClickListener(new SelectTabClickListener(this, position));

        // Share, copy and bookmark are removed from the layout for blank URLs; their listeners
        // also return early on a blank URL.
        boolean hasUrl = !NetworkUtils.isAboutBlank(tab.getUrl(), false);
        viewHolder.shareButton.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        viewHolder.copyButton.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        viewHolder.favoriteButton.setVisibility(hasUrl ? View.VISIBLE : View.GONE);

        // Listeners are rebuilt on every bind, so each captures the position this row holds now.
        viewHolder.closeButton.setOnClickListener(new CloseTabClickListener(this, position));
        viewHolder.shareButton.setOnClickListener(new ShareTabClickListener(position));
        viewHolder.copyButton.setOnClickListener(new CopyTabClickListener(position));
        viewHolder.favoriteButton.setOnClickListener(new EditBookmarkClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_tab_item, parent, false);
        return new TabViewHolder(itemView);
    }
}
