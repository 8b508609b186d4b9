package com.alvaza.browser.sniff;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.search2.ClickAction;
import app.history.BrowserView;
import app.adblock.listeners.ClickListener;
import app.launcher2.ActivityHolder;
import app.permission.PermissionDenyListener;
import callbacks.ContextHolder;
import image.ImageLoadTask;
import app.popup.style.PopupClickListener;
import s6.ItemViewHolder;
import s6.ListAdapter;
import app.sniff.ActionClickListener;
import app.sniff.SniffCheckListener;
import app.sniff.SniffPopupClickListener;
import app.sniff.SniffResource;
import app.sniff.SniffSelectClickListener;
import app.launcher.callback.UpdateListTask;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;

import com.alvaza.browser.common.popup.core.BottomPopupView;
import com.alvaza.browser.common.popup.widget.VerticalRecyclerView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SniffMultiSelectPopup extends BottomPopupView {

    public static final String[] TABS = new String[]{"all", "video", "audio", "image", "stream", "doc", "blocked"};
    public final List<SniffResource> resources;
    public final HashSet<String> selectedKeys = new HashSet();
    public ListAdapter adapter;
    public String currentTab = "all";
    public Button downloadButton;
    public TextView selectAllView;
    public TextView tipView;
    public TextView titleView;
    public ArrayList<SniffResource> visibleItems = new ArrayList();
    public boolean polling = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Title and thumbnail of each resource, used to detect changed entries.
    public final HashMap<String, String> signatures = new HashMap();
    // Picks up newly sniffed resources from the launcher while the popup is shown.
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public final void run() {

            if (SniffMultiSelectPopup.this.polling) {
                List<SniffResource> sniffList = null;
                Launcher launcherInstance = Launcher.instance;
                if (launcherInstance != null) {
                    sniffList = launcherInstance.sniffResources;
                }
                if (sniffList == null) {
                    SniffMultiSelectPopup.this.handler.postDelayed(this, 1500L);
                    return;
                }
                boolean hasNew = false;
                synchronized (sniffList) {
                    HashSet seenUrls = new HashSet();
                    for (SniffResource res : SniffMultiSelectPopup.this.resources) {
                        seenUrls.add(res.url);
                    }
                    for (SniffResource res : sniffList) {
                        if ((SniffMultiSelectPopup.this.source != null && res.request != SniffMultiSelectPopup.this.source) || !seenUrls.add(res.url)) {
                            continue;
                        }
                        SniffMultiSelectPopup.this.resources.add(res);
                        SniffMultiSelectPopup.this.selectedKeys.add(res.url);
                        hasNew = true;
                    }
                }
                for (SniffResource res : SniffMultiSelectPopup.this.resources) {
                    String sig = new StringBuilder().append(res.title != null ? res.title : "").append("\u0000").append(res.fileName != null ? res.fileName : "").toString();
                    String prev = (String) SniffMultiSelectPopup.this.signatures.get(res.url);
                    if (prev == null || !prev.equals(sig)) {
                        SniffMultiSelectPopup.this.signatures.put(res.url, sig);
                        hasNew = true;
                    }
                }
                if (hasNew) {
                    if (SniffMultiSelectPopup.this.titleView != null) {
                        SniffMultiSelectPopup.this.titleView.setText(
                                SniffMultiSelectPopup.this.getContext().getString(R.string.sniff_resources)
                                        + " (" + SniffMultiSelectPopup.this.resources.size() + ")");
                    }
                    SniffMultiSelectPopup.this.refreshVisibleItems();
                    SniffMultiSelectPopup.this.adapter.notifyDataSetChanged();
                    SniffMultiSelectPopup.this.updateButtons();
                }
                SniffMultiSelectPopup.this.handler.postDelayed(this, 1500L);
            }
        }
    };
    public final Object source;
    public final List<String> blockedUrls;

    public final LauncherHost host;
    public final ResourceResolver resolver;
    public final SniffCallback callback;

    public interface ResourceResolver {
    }

    public interface SniffCallback {
    }

    public interface LauncherHost {
    }

    public SniffMultiSelectPopup(Context context, ArrayList<SniffResource> resources, BrowserView browserView, ArrayList<String> blockedUrls, PermissionDenyListener host, ActivityHolder resolver, ContextHolder callback) {

        super(context);
        this.resources = resources;
        this.source = browserView;
        this.blockedUrls = blockedUrls;
        this.host = host;
        this.resolver = resolver;
        this.callback = callback;
        for (SniffResource res : resources) {
            this.selectedKeys.add(res.url);
        }
    }

    public final void confirmSelection() {
        ArrayList<SniffResource> selected = new ArrayList();
        for (SniffResource res : this.visibleItems) {
            if (this.selectedKeys.contains(res.url)) {
                selected.add(res);
            }
        }
        if (!selected.isEmpty() && this.host != null) {
            Launcher launcher = (Launcher) ((PermissionDenyListener) this.host).owner;
            launcher.checkPermissionAndSaveFile(new UpdateListTask(launcher, selected, 1));
        }
        dismiss();
    }

    public final boolean isAllSelected() {
        if (this.visibleItems.isEmpty()) return false;
        for (SniffResource item : this.visibleItems) {
            if (!this.selectedKeys.contains(item.url)) return false;
        }
        return true;
    }

    public final void refreshVisibleItems() {
        this.visibleItems.clear();
        if ("blocked".equals(this.currentTab)) {
            for (String url : this.blockedUrls) {
                this.visibleItems.add(new SniffResource(url, "__blocked__", -1L, null, null));
            }
        } else {
            for (SniffResource res : this.resources) {
                if ("all".equals(this.currentTab) || this.currentTab.equals(res.mediaType)) {
                    this.visibleItems.add(res);
                }
            }
        }
    }

    public final void updateButtons() {
        if ("blocked".equals(this.currentTab)) {
            this.selectAllView.setVisibility(View.GONE);
            this.downloadButton.setVisibility(View.GONE);
            View dlAllBtn = findViewById(R.id.btn_download_all);
            if (dlAllBtn != null) dlAllBtn.setVisibility(View.GONE);
            return;
        }
        this.selectAllView.setVisibility(View.VISIBLE);
        this.downloadButton.setVisibility(View.VISIBLE);
        View dlAllBtn = findViewById(R.id.btn_download_all);
        if (dlAllBtn != null) dlAllBtn.setVisibility(View.VISIBLE);
        int selectedCount = 0;
        for (SniffResource res : this.visibleItems) {
            if (this.selectedKeys.contains(res.url)) selectedCount++;
        }
        this.downloadButton.setText(this.getContext().getString(R.string.sniff_download_selected, selectedCount));
        this.downloadButton.setEnabled(selectedCount > 0);
        boolean allSelected = isAllSelected();
        this.selectAllView.setText(allSelected
                ? this.getContext().getString(R.string.sniff_select_none)
                : this.getContext().getString(R.string.sniff_select_all));
    }

    public final void updateTabStyles(LinearLayout tabBar) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            boolean selected = tab.getTag() != null && tab.getTag().equals(this.currentTab);
            tab.setTextColor(selected ? this.getResources().getColor(R.color.colorAccent) : 0xFF666666);
            tab.setBackgroundResource(selected ? R.drawable.tab_item_border : android.R.color.transparent);
        }
    }

    public final void updateTipText() {
        if ("blocked".equals(this.currentTab)) {
            this.tipView.setText(R.string.sniff_tip_blocked);
        } else {
            String currentHost = null;
            try {
                Launcher launcher = (Launcher) this.getContext();
                BrowserView bg = Launcher.getCurrentTab();
                if (bg != null && bg.getUrl() != null) {
                    Uri uri = Uri.parse(bg.getUrl());
                    currentHost = uri.getHost();
                }
            } catch (Exception ignored) {
            }
            if (currentHost != null && Launcher.sniffBlackList.isBlocked(currentHost)) {
                this.tipView.setText(this.getContext().getString(R.string.sniff_blacklist_blocked, currentHost));
            } else {
                this.tipView.setText(R.string.sniff_tip_playing);
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.titleView = findViewById(R.id.tv_title);
        this.selectAllView = findViewById(R.id.tv_select_all);
        this.downloadButton = findViewById(R.id.btn_download);

        this.titleView.setText(this.getContext().getString(R.string.sniff_resources) + " (" + this.resources.size() + ")");
        this.tipView = findViewById(R.id.tv_tip);

        LinearLayout tabBar = findViewById(R.id.tab_bar);
        String[] tabs = TABS;
        for (String tab : tabs) {
            TextView tv = new TextView(this.getContext());
            int labelRes;
            if ("video".equals(tab)) labelRes = R.string.sniff_tab_video;
            else if ("audio".equals(tab)) labelRes = R.string.sniff_tab_audio;
            else if ("image".equals(tab)) labelRes = R.string.sniff_tab_image;
            else if ("stream".equals(tab)) labelRes = R.string.sniff_tab_stream;
            else if ("doc".equals(tab)) labelRes = R.string.sniff_tab_doc;
            else if ("blocked".equals(tab)) labelRes = R.string.sniff_tab_blocked;
            else labelRes = R.string.sniff_tab_all;
            tv.setText(this.getContext().getString(labelRes));
            tv.setPadding(24, 12, 24, 12);
            tv.setTextSize(13);
            tv.setGravity(17);
            tv.setTag(tab);
            tv.setOnClickListener(new SniffPopupClickListener(this, tab, tabBar, 0));
            tabBar.addView(tv);
        }
        this.updateTabStyles(tabBar);
        this.updateTipText();
        this.refreshVisibleItems();

        VerticalRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.adapter = new SniffPopupHolder(this, R.layout.popup_sniff_item, this.visibleItems) {
            @Override
            public final void onBind(ItemViewHolder holder, Object item, int position) {
                SniffResource resource = (SniffResource) item;
                CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_check);
                TextView indexView = (TextView) holder.findView(R.id.tv_index);
                TextView typeView = (TextView) holder.findView(R.id.tv_type);
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                TextView sizeView = (TextView) holder.findView(R.id.tv_size);
                ImageView thumbView = (ImageView) holder.findView(R.id.iv_thumb);
                ImageButton playButton = (ImageButton) holder.findView(R.id.btn_play);
                ImageButton downloadItemButton = (ImageButton) holder.findView(R.id.btn_download_item);
                checkBox.setChecked(SniffMultiSelectPopup.this.selectedKeys.contains(resource.url));
                checkBox.setOnClickListener(new SniffCheckListener(this, checkBox, resource));
                indexView.setText(String.valueOf(position + 1));
                String mediaType = resource.mediaType;
                typeView.setText(mediaType == null ? "" : mediaType);
                boolean showType = "all".equals(SniffMultiSelectPopup.this.currentTab);
                typeView.setVisibility(showType ? View.VISIBLE : View.GONE);
                nameView.setText(resource.getFileName());
                long size = resource.size;
                if (size > 0L) {
                    sizeView.setText(FileUtils.formatFileSize(size));
                    sizeView.setVisibility(View.VISIBLE);
                } else {
                    sizeView.setVisibility(View.GONE);
                }
                String thumb = resource.fileName;
                if (thumb != null && thumb.startsWith("file://")) {
                    thumbView.setImageURI(Uri.parse(resource.fileName));
                } else if (thumb != null && thumb.startsWith("http")) {
                    if (!StringUtils.isEmpty(thumb) && NetworkUtils.isHttpUrl(thumb)) {
                        ThreadUtils.runInBackground(new ImageLoadTask(thumb, 8, thumbView));
                    }
                } else {
                    thumbView.setImageResource(!"video".equals(resource.mediaType) && !"stream".equals(resource.mediaType)
                            ? R.drawable.ic_sniff : R.drawable.ic_play);
                }
                playButton.setOnClickListener(new ActionClickListener(this, 0, resource));
                downloadItemButton.setOnClickListener(new ClickListener(this, 1, resource));
                ImageButton moreButton = (ImageButton) holder.findView(R.id.btn_more);
                moreButton.setOnClickListener(new SniffPopupClickListener(this, moreButton, resource, 1));
                // Entries of the blocked tab only show their address.
                boolean blocked = "__blocked__".equals(resource.mediaType);
                checkBox.setVisibility(blocked ? View.GONE : View.VISIBLE);
                playButton.setVisibility(blocked ? View.GONE : View.VISIBLE);
                downloadItemButton.setVisibility(blocked ? View.GONE : View.VISIBLE);
                moreButton.setVisibility(blocked ? View.GONE : View.VISIBLE);
                if (blocked) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setText(SniffMultiSelectPopup.this.getContext().getString(R.string.sniff_blocked));
                }
            }
        };
        recyclerView.setAdapter(this.adapter);

        for (SniffResource res : this.resources) {
            this.signatures.put(res.url, new StringBuilder().append(res.title != null ? res.title : "").append("\u0000").append(res.fileName != null ? res.fileName : "").toString());
        }
        this.polling = true;
        this.handler.postDelayed(this.pollRunnable, 1500L);

        this.selectAllView.setOnClickListener(new SniffSelectClickListener(this, 0));
        findViewById(R.id.btn_cancel).setOnClickListener(new ClickAction(7, this));
        this.downloadButton.setOnClickListener(new PopupClickListener(2, this));
        findViewById(R.id.btn_sniff_settings).setOnClickListener(new listener.OnClickListener(5, this));
        findViewById(R.id.btn_download_all).setOnClickListener(new SniffSelectClickListener(this, 1));
        this.updateButtons();
    }

    @Override
    public final void onDismiss() {
        super.onDismiss();
        this.polling = false;
        this.handler.removeCallbacks(this.pollRunnable);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_sniff_multi_select;
    }


    /** Row adapter of the popup; its rows' listeners reach the popup through it. */
    public abstract static class SniffPopupHolder extends ListAdapter {
        public final SniffMultiSelectPopup popup;

        public SniffPopupHolder(SniffMultiSelectPopup popup, int layoutId, List data) {
            super(layoutId, data);
            this.popup = popup;
        }
    }
}
