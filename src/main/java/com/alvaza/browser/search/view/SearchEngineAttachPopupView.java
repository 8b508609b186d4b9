/*
 * Attached panel that shows the search engine list as an eight-column grid and lets the user add,
 * edit, reorder, delete and reset engines, saving the list under a preferences key after each list
 * change. The list lives in engines, shared by the adapter, the touch helper and the menus;
 * insertions and removals go through the adapter's notify helpers and then saveEngines.
 * Long-pressing a tile starts a drag and opens a context menu to edit, delete, open the engine or
 * make it the search box's current one. Edits use SEConfirmPopupView, and both the menu and the
 * edit dialog keep the launcher flags off while open.
 */
package com.alvaza.browser.search.view;

import app.popup.anim.PopupAnimation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.popup.anim.ConfirmListener;
import app.popup.anim.SelectListener;
import search.LoadRequest;
import app.search3.SearchEngine;
import app.popup.PopupInfo;
import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;

/**
 * T is only a formal type: every read casts elements to SearchEngine, so engines must hold
 * SearchEngine objects.
 */
public class SearchEngineAttachPopupView<T> extends AttachPopupView {
    /**
     * When false, the add/reset bar is hidden and long-pressing a tile opens no context menu,
     * though dragging still reorders.
     */
    public boolean editable = true;
    public boolean showTitle = false;

    /**
     * Controls only the thin border for checked engines; the current engine's bold border is drawn
     * regardless.
     */
    public boolean highlightEnabled = true;
    /**
     * Shared list changed in place by drag, add, delete and reset; it must be set before the grid
     * binds, since getItemCount reads its size.
     */
    public List<T> engines;
    public SearchEngineAdapter adapter;
    /**
     * May be null; then no current engine is highlighted, setDefaultSE does nothing and saves go
     * to Launcher.defaultEngineListKey.
     */
    public SearchBoxLayout searchBox;
    public RecyclerView recyclerView;
    public TextView titleView;

    public int popupLayout = R.layout.se_popup_view;
    public int itemLayout = R.layout.se_item_rv;
    public SelectListener selectListener;

    /**
     * Last context menu opened by a long press, kept so a drag or a delete confirmation can close
     * it.
     */
    public AttachListPopupView menuPopup;

    public SearchEngineAttachPopupView(@NonNull Context context) {
        super(context);
        addInnerContent();
    }

    @Override
    public int getMaxWidth() {
        if(popupInfo==null)return 0;
        return popupInfo.maxWidth == 0 ? super.getMaxWidth() : popupInfo.maxWidth;
    }

    @Override
    public int getImplLayoutId() {
        return popupLayout == 0 ? R.layout.se_popup_view : popupLayout;
    }

    /**
     * Created with the panel but attached to the grid only in onCreate; its callbacks read engines
     * and adapter when they run.
     */
    public ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public void clearView(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // 拖拽结束后恢复背景
            viewHolder.itemView.setBackgroundColor(0);
            // A full rebind refreshes every tile's position tag and click listener, which
            // notifyItemMoved alone leaves pointing at the indexes from before the drag.
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first
            // or the grid would only get vertical drags.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // 网格布局：允许上下左右拖拽
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // 线性布局：仅允许上下拖拽
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            // Swipe directions are 0, so a swipe never removes a tile and onSwiped has nothing to
            // do.
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder source,
                              @NonNull RecyclerView.ViewHolder target) {
            // Adjacent swaps move the dragged item rather than exchanging two: from 1 to 3 swaps
            // (1,2) then (2,3), so items 2 and 3 shift to 1 and 2 and the dragged item lands at 3.
            int fromPosition = source.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();
            // 交换元素顺序
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(engines, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(engines, i, i - 1);
                }
            }
            // Each step of a drag is saved at once, so the stored order matches the screen even if
            // the drag stops midway.
            saveEngines(engines);
            adapter.notifyItemMoved(fromPosition, toPosition);
            // Once a tile actually moves, the context menu opened at drag start is closed, so the
            // gesture counts as a reorder.
            if (menuPopup !=null && menuPopup.isShow()) {
                menuPopup.dismiss();
            }
            return true;
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // 当拖拽开始时，改变此视图的背景
            if (viewHolder != null && editable) {
                // Non-idle means a drag just began: tint the tile and give short haptic feedback;
                // clearView removes the tint.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Launcher.instance.getColor(R.color.gray_200));
                    ToastUtils.vibrate2(20);
                }
                super.onSelectedChanged(viewHolder, actionState);
                //显示右键菜单
                int position = (int) viewHolder.itemView.getTag();
                // Flags go off while the menu is open; the DismissListener set below turns them
                // back on when it closes.
                Launcher.instance.getFlags().setAllFlags(false);
                View anchor = viewHolder.itemView;
                List<Integer> list = new ArrayList<>();
                list.add(R.string.edit);
                list.add(R.string.delete);
                list.add(R.string.open_main_page);
                list.add(R.string.set_default);
                Integer[] items = new Integer[list.size()];
                list.toArray(items);
                PopupInfo menuInfo = new PopupInfo();
                menuInfo.hasShadowBg = Boolean.FALSE;
                menuInfo.targetView = anchor;
                menuInfo.isTouchThrough = true;
                menuInfo.popupPosition = PopupAnimation.NoAnimation;
                menuInfo.animator = new DismissListener();
                SelectListener menuListener = new SelectListener() {
                    @Override
                    public void onSelect(int idx, int itemRes) {
                        // position is the tag read when the long press began, and the engine is
                        // looked up by that index only when an item is chosen.
                        SearchEngine engine = (SearchEngine) engines.get(position);
                        switch (itemRes) {
                            case R.string.edit:
                                showEditDialog(engine);
                                break;
                            case R.string.set_default:
                                setDefaultSE(engine);
                                break;
                            case R.string.delete: {
                                PopupInfo confirmInfo = new PopupInfo();
                                confirmInfo.isTouchThrough = true;
                                confirmInfo.autoOpenSoftInput = Boolean.TRUE;
                                confirmInfo.popupPosition = PopupAnimation.NoAnimation;
                                String content = androidx.activity.n_2.v(
                                        Launcher.instance.getString(R.string.del_se_confirm), engine.title);
                                String cancelText = Launcher.instance.getString(R.string.cancel);
                                String confirmText = Launcher.instance.getString(R.string.confirm_btn);
                                ConfirmListener deleteListener = new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Closes the context menu before removing the engine its
                                        // entries were built for.
                                        menuPopup.dismiss();
                                        deleteEngine(engine);
                                        SearchBoxLayout sb = searchBox;
                                        // Only when the deleted engine was the search box's
                                        // current one does it fall back to the first remaining
                                        // engine; since an emptied list is refilled from the
                                        // defaults, defaultEngine is reached only if that list is
                                        // empty too.
                                        if (sb != null && engine.equals(sb.currentEngine)) {
                                            searchBox.currentEngine = engines.size() > 0 ?
                                                    (SearchEngine) engines.get(0) :
                                                    SearchEngine.defaultEngine();
                                            searchBox.applySearchEngine(searchBox.currentEngine,
                                                    searchBox.engineKey,
                                                    true);
                                        }
                                    }
                                };
                                ConfirmPopupView confirmPopup = new ConfirmPopupView(Launcher.instance, 0);
                                confirmPopup.setTitleContent("", content, null);
                                confirmPopup.cancelText = cancelText;
                                confirmPopup.confirmText = confirmText;
                                // Cancel has no listener, so it only closes the confirmation and
                                // leaves the list unchanged.
                                confirmPopup.cancelListener = null;
                                confirmPopup.confirmListener = deleteListener;
                                confirmPopup.hideCancel = false;
                                confirmPopup.popupInfo = confirmInfo;
                                confirmPopup.show();
                                break;
                            }
                            case R.string.open_main_page:
                                // The menu and this panel both close before the engine is opened,
                                // either as an installed app or as a load request built from the
                                // engine.
                                if (menuPopup != null) menuPopup.dismiss();
                                dismiss();
                                if (engine.isApp()) {
                                    ToastUtils.launchApp(engine.activityInfo);
                                } else {
                                    LoadRequest request = NetworkUtils.buildRequest(engine);
                                    Launcher.instance.loadRequest(request);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                AttachListPopupView popup = new AttachListPopupView(Launcher.instance,
                        R.layout.list_popup_attach_impl,
                        R.layout.list_popup_adapter_text);
                popup.items = items;
                popup.icons = new int[0];
                popup.gravity = Gravity.CENTER;
                popup.selectListener = menuListener;
                popup.checkedPosition = -1;
                popup.selectable = true;
                popup.iconClickCallback = null;
                popup.popupInfo = menuInfo;
                menuPopup = popup;
                menuPopup.show();

            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }
    });

    /**
     * Keys engines by URL in list order; null entries are skipped, and a later engine with the
     * same URL replaces the earlier value while keeping the first one's slot.
     */
    public static Map<String, SearchEngine> indexByKey(List<SearchEngine> eigenes) {
        if (androidx.activity.n_2.F(eigenes)) return java.util.Collections.emptyMap();
        Map<String, SearchEngine> result = new LinkedHashMap<>();
        for (SearchEngine engine : eigenes) {
            if (engine == null) continue;
            result.put(engine.url, engine);
        }
        return result;
    }

    /**
     * 点击开关时调用的Listener
     */
    public EngineToggleListener toggleListener = new EngineToggleListener(this);

    @Override
    public final void onCreate() {
        super.onCreate();
        Button add = (Button) findViewById(R.id.se_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(null);
            }
        });
        findViewById(R.id.se_edit_layout).setVisibility(editable ? VISIBLE : GONE);
        findViewById(R.id.se_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores missing defaults without removing anything: a default is added only
                // when no current engine has its URL, e.g. current {A, C} with defaults {A, B}
                // adds just B.
                Map<String, SearchEngine> currentEigenes = indexByKey((List<SearchEngine>) engines);
                Map<String, SearchEngine> defaults = indexByKey(Launcher.defaultSearchEngines);
                for (Map.Entry<String, SearchEngine> entry : defaults.entrySet()) {
                    String key = entry.getKey();
                    SearchEngine engine = entry.getValue();
                    if (!currentEigenes.containsKey(key)) {
                        addEngine(engine);
                    }
                }
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        if (showTitle) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
            titleView.setText("");
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Eight columns; this grid layout is what gives dragging four directions in
        // getMovementFlags.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 8));
        adapter = new SearchEngineAdapter(Launcher.instance);
        recyclerView.setAdapter(adapter); //数据
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Does nothing for null or an engine indexOf cannot find; otherwise removes it through the
     * adapter, which may refill an emptied list with defaults, and saves the result.
     */
    void deleteEngine(SearchEngine engine) {
        if (engine == null) return;
        int index = engines.indexOf(engine);
        if (index != -1) {
            adapter.notifyEngineChanged(index, engine, -1);
            saveEngines(engines);
        }
    }

    /**
     * Appends an engine not yet in the list, or only redraws its tile when indexOf finds it, then
     * saves; reset and the edit dialog both use this.
     */
    public final void addEngine(SearchEngine engine) {
        if (engine == null) return;
        int idx = engines.indexOf(engine);
        if (idx == -1) {
            adapter.notifyInsertOneEngine(engine, -1);
        } else {
            adapter.notifyItemChanged(idx);
        }
        saveEngines(engines);
    }

    /**
     * Stores the list under the search box's list key, or under the launcher's default key when no
     * search box is attached.
     */
    public final void saveEngines(List engines) {
        String key = searchBox != null ? searchBox.engineListKey : Launcher.defaultEngineListKey;
        LauncherFlags.saveList(LauncherFlags.getPrefs(), engines, key);
    }

    /**
     * A null engine opens the dialog in add mode; a non-null engine is edited in place.
     */
    public final void showEditDialog(SearchEngine engine) {
        PopupInfo info = new PopupInfo();
        info.hasShadowBg = Boolean.FALSE;
        info.animator = new PopupStateListener();
        SEConfirmPopupView dialog = new SEConfirmPopupView(Launcher.instance, engine);
        dialog.popupInfo = info;
        ConfirmListener confirmListener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                // trySave fills the engine and runs addEngine only when name and URL are set; the
                // dialog closes only on that success, so empty input keeps it open.
                if (dialog.trySave(new Runnable() {
                    @Override
                    public void run() {
                        addEngine(dialog.engine);
                    }
                })) {
                    dialog.dismiss();
                }
            }
        };
        dialog.cancelListener = null;
        dialog.confirmListener = confirmListener;
        dialog.show();
    }

    /**
     * Binds engines to grid tiles; its notify helpers are where entries are inserted or removed,
     * keeping the list and the view in step.
     */
    public final class SearchEngineAdapter extends RecyclerView.Adapter<SearchEngineAdapter.SearchEngineViewHolder> {
        public Context context;
        public final SearchEngineAttachPopupView outer = SearchEngineAttachPopupView.this;

        public SearchEngineAdapter(Launcher context) {
            super();
            this.context = context;
        }


        // 重写这个方法，将设计好的布局文件返回
        @Override
        public SearchEngineAdapter.SearchEngineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchEngineAdapter.SearchEngineViewHolder(LayoutInflater.from(context).inflate(itemLayout, null));
        }

        // 重写这个方法,为item填充数据
        @Override
        public void onBindViewHolder(final SearchEngineAdapter.SearchEngineViewHolder holder, int position) {
            SearchEngine engine = (SearchEngine) engines.get(position);
            String title = engine.title;
            Drawable icon = SearchEngine.getIcon(engine.url);
            // Border priority: the current engine gets the bold frame, then a checked engine gets
            // the thin one if highlighting is on, then an app engine gets a green dot, otherwise
            // no background.
            if (searchBox != null && engine.equals(searchBox.currentEngine)) {
                holder.iconView.setBackgroundResource(engine.isApp() ? R.drawable.se_app_border_bold : R.drawable.tab_item_border_bold);
            } else if (engine.checked && highlightEnabled) {
                holder.iconView.setBackgroundResource(engine.isApp() ? R.drawable.se_app_border : R.drawable.tab_item_border);
            } else if(engine.isApp()){
                holder.iconView.setBackgroundResource(R.drawable.se_app_green_dot);
            } else {
                holder.iconView.setBackground(null);
            }
            holder.titleText.setText(title);
            holder.iconView.setImageDrawable(icon);
            // The bind position is stored as the tile tag for the long-press menu; it goes stale
            // after moves until clearView rebinds.
            holder.itemView.setTag(position);
            holder.iconView.setOnClickListener(new AttachItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return engines.size();
        }

        /**
         * -1 resolves to the current size, the slot the appended engine takes: with 5 engines it
         * is inserted at 5.
         */
        void notifyInsertOneEngine(SearchEngine engine, int index) {
            if (index == -1) {
                index = engines.size();
            }
            engines.add((T) engine);
            notifyItemInserted(index);
        }

        /**
         * 修改搜索引擎
         *
         * @param index  修改搜索引擎的下标
         * @param engine 搜索引擎
         * @param op     -1 删除
         */
        public void notifyEngineChanged(int index, SearchEngine engine, int op) {
            // Only op -1 (delete) is handled; other values leave the list unchanged.
            if (op == -1) {
                engines.remove(index);
                notifyItemRemoved(index);
                // 刷新被移除位置之后的条目
                notifyItemRangeChanged(index, engines.size());
                // An emptied list is refilled from Launcher.defaultSearchEngines and fully
                // rebound.
                if (engines.size() == 0) {
                    ((List) engines).addAll(Launcher.defaultSearchEngines);
                    notifyDataSetChanged();
                }
            }
        }

        public final class SearchEngineViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView titleText;

            public SearchEngineViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.se_title_item);
                iconView = (ImageView) itemView.findViewById(R.id.se_icon_item);
            }
        }

    }

    /**
     * Makes the engine current in the search box, then redraws all tiles so the bold frame moves;
     * the stored list is not touched.
     */
    public void setDefaultSE(SearchEngine engine) {
        if (searchBox != null && engine != null) {
            searchBox.applySearchEngine(engine, searchBox.engineKey, true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored before onCreate finds the title view, for an empty title, or when showTitle is
     * false.
     */
    public void setTitle(String title) {
        if (titleView != null && !StringUtils.isEmpty(title) && showTitle) {
            titleView.setText(title);
        }
    }
}
