/*
 * Shows a centered popup with a grid of Live2D models that the user can pick, search, filter by
 * version label, pin, reorder by dragging, refresh previews for, export, delete one at a time or
 * in bulk, and import through an add menu. The full ordered list in allItems holds the order.
 * applyFilters copies the items that pass the version filter and the search text into
 * filteredItems, and the nested Adapter renders only that list. Selection, pins, multi-select
 * marks and pending preview refreshes are kept as a field or sets of directory names, shared by
 * the adapter, the drag callback and the menus. Changes leave the popup only through the select,
 * manage and import listeners, and their list and set arguments are fresh copies. Callers
 * configure it through chained setters that may run before onCreate finds the views, so steps that
 * touch views check for null first.
 */
package com.alvaza.browser.live2d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.dahai.browser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.popup.PopupInfo;
import app.popup.anim.PopupAnimation;
import app.popup.anim.ConfirmListener;
import app.popup.anim.SelectListener;
import app.popup.anim.PopupListener;
import display.DensityUtils;
import app.manager.PopupManager;

/**
 * 模型选择弹窗：网格列表、版本过滤、导入菜单与排序管理。
 */
public class Live2dModelSelectorPopupView extends CenterPopupView implements Live2dModelPopupHost {

    /**
     * Filter modes held in activeFilterType. ALL shows every item; the other two show only items
     * whose versionLabel is exactly "V2" or "V3+" (see isModel2 and isModel3).
     */
    private static final int FILTER_TYPE_ALL = 0;
    private static final int FILTER_TYPE_MODEL2 = 2;
    private static final int FILTER_TYPE_MODEL3 = 3;

    /**
     * Taken from the constructor's context and used only to open fallback preview images that are
     * not found as files on disk.
     */
    private final AssetManager assetManager;

    /**
     * Every model, kept in display order by resortForPinnedAndSelected (selected, then pinned,
     * then the rest) and by drags. Order reports to the listener are always copies of this list,
     * filtered-out models included.
     */
    private final List<ModelItem> allItems = new ArrayList<>();
    /**
     * The subset of allItems that passes the version filter and the search text, in the same
     * relative order. applyFilters rebuilds it from scratch, and it is the only list the adapter
     * reads, so adapter positions index into it and not into allItems.
     */
    private final List<ModelItem> filteredItems = new ArrayList<>();
    private Adapter adapter;
    private RecyclerView rv;
    /**
     * Directory name of the current model, or null. Its row is bound as activated, and
     * resortForPinnedAndSelected puts it ahead of pinned items.
     */
    private String selectedDirName;
    private TextView columnsText;
    private AttachListPopupView columnsPopup;
    private OnModelSelectListener onModelSelectListener;
    private OnModelManageListener onModelManageListener;
    private OnModelImportListener onModelImportListener;
    private ItemTouchHelper itemTouchHelper;
    private GridLayoutManager layoutManager;
    private TextView countText;
    private EditText searchText;
    private TextView filterV2Button;
    private TextView filterV3Button;
    private AttachListPopupView modelItemLongClickPopup;
    private AttachListPopupView addPopup;

    /**
     * Decoded preview bitmaps keyed by the file or asset path they came from, bounded to 8 MiB (8
     * * 1024 * 1024 bytes) as measured by sizeOf. Least recently used entries are evicted when a
     * put would exceed that bound.
     */
    private final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((8 * 1024) * 1024) {
                @Override
                public int sizeOf(String key, Bitmap value) {
                    // Counts each entry by its real pixel memory. With the default ARGB_8888
                    // decode, a 512 x 512 preview costs 1 MiB, so about eight fit in the cache.
                    return value.getByteCount();
                }
            };

    /**
     * Grid column count, kept within 2 to 6 by setSpanCount; it stays at 4 until a caller or the
     * columns menu changes it.
     */
    private int spanCount = 4;
    /**
     * Starts at ALL. ensureFilterTypeForData may switch it when the data no longer holds the
     * chosen version, and setFilterType toggles it.
     */
    private int activeFilterType = FILTER_TYPE_ALL;
    /**
     * Pinned models by directory name. Pinned items sort right after the selected one, and the pin
     * button reports each toggle to onPinnedChanged as a copy of this set.
     */
    private final Set<String> pinnedDirNames = new HashSet<>();
    /**
     * Directory names marked in multi-select. Rows in this set bind as selected, and
     * toggleMultiSelect leaves multi-select mode when the last one is removed.
     */
    private final Set<String> multiSelectedDirNames = new HashSet<>();
    /**
     * Models whose preview is being regenerated. Their cover stays hidden until
     * notifyThumbnailFileUpdated removes the name, or until setModels or onDismiss clears the
     * whole set.
     */
    private final Set<String> refreshingPreviewDirNames = new HashSet<>();

    /**
     * While true, a tap on a row toggles its multi-select mark instead of choosing the model and
     * closing the popup.
     */
    private boolean multiSelectMode;

    /**
     * Receives the choice from the add menu, after both the menu and this popup have been
     * dismissed.
     */
    public interface OnModelImportListener {
        /** 导入方式：从 ZIP 压缩包 */
        void onImportFromZip();

        /** 导入方式：从远程 URL */
        void onImportFromUrl();

        /** 导入方式：从本地目录 */
        void onImportFromDirectory();
    }

    /**
     * Immutable description of one row. dirName is the key matched against the selection, pin,
     * multi-select and refresh sets, so two items that share a dirName also share those states.
     */
    public static class ModelItem {
        public final String dirName;
        public final String displayName;
        /** 版本标签：V2 / V3+ */
        public final String versionLabel;
        /** 预览图文件路径，可能为空 */
        public final String previewFilePath;
        /** 兜底预览图路径（文件路径或 assets 路径） */
        public final String fallbackPreviewAssetPath;

        public ModelItem(
                String dirName,
                String displayName,
                String versionLabel,
                String previewFilePath,
                String fallbackPreviewAssetPath
        ) {
            this.dirName = dirName;
            this.displayName = displayName;
            this.versionLabel = versionLabel;
            this.previewFilePath = previewFilePath;
            this.fallbackPreviewAssetPath = fallbackPreviewAssetPath;
        }
    }

    /**
     * Called when a model is chosen outside multi-select mode, just before the popup dismisses
     * itself.
     */
    public interface OnModelSelectListener {
        void onSelect(ModelItem item);
    }

    /**
     * Receives management actions from the user. List and set arguments are fresh copies, so
     * keeping or changing them does not affect this popup's state.
     */
    public interface OnModelManageListener {
        void onExportRequested(ModelItem item);

        /** 请求刷新预览图 */
        void onRefreshRequested(ModelItem item);

        /** 单条删除确认后回调 */
        void onDeleteConfirmed(ModelItem item);

        /** 批量删除确认后回调（全删或多选删），传入被删除列表 */
        void onBatchDeleteConfirmed(List<ModelItem> deleted);

        /**
         * Receives the whole allItems order, filtered-out models included, after each drag step or
         * deletion.
         */
        void onOrderChanged(List<ModelItem> orderedItems);

        /**
         * Receives the full pinned set after the pin button toggles or after a batch deletion
         * drops pins.
         */
        void onPinnedChanged(Set<String> pinnedDirNames);
    }

    /**
     * 模型网格列表适配器
     */
    public class Adapter extends RecyclerView.Adapter<VH> {

        private Adapter() {}

        @SuppressLint("NotifyDataSetChanged")
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live2d_model_item, parent, false);
            return new VH(v);
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so hidden models have no row and positions are indexes
            // into filteredItems.
            return filteredItems.size();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            ModelItem item = filteredItems.get(position);
            holder.name.setText(item.displayName);
            holder.version.setText(item.versionLabel);
            // Activated marks the current model and selected marks a multi-select entry. Both are
            // set on every bind because holders are reused for other items.
            boolean isSelected = item.dirName.equals(selectedDirName);
            holder.itemView.setActivated(isSelected);
            holder.itemView.setSelected(multiSelectedDirNames.contains(item.dirName));
            boolean pinned = pinnedDirNames.contains(item.dirName);
            holder.pinButton.setSelected(pinned);

            boolean refreshing = refreshingPreviewDirNames.contains(item.dirName);
            // 刷新期间不展示旧封面，避免看到“旧图”
            holder.cover.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
            // Clears the image first, so a reused holder never shows the previous item's cover
            // while this one is hidden or when no bitmap can be found.
            holder.cover.setImageDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            if (!refreshing) {
                Bitmap bitmap = null;
                // Tries the preview file first. A cache hit by path is used directly; otherwise a
                // decode sampled near 512 x 512 is stored only when it succeeds, so a failed
                // decode is retried on the next bind.
                if (item.previewFilePath != null && !item.previewFilePath.isEmpty()) {
                    File previewFile = new File(item.previewFilePath);
                    if (previewFile.exists() && previewFile.isFile()) {
                        String key = item.previewFilePath;
                        bitmap = bitmapCache.get(key);
                        if (bitmap == null) {
                            Bitmap decoded = decodeSampledBitmapFromFile(item.previewFilePath, 512, 512);
                            if (decoded != null) {
                                bitmapCache.put(key, decoded);
                                bitmap = decoded;
                            }
                        }
                    }
                }
                // Runs only when the preview produced no bitmap, and caches under its own path.
                // For example, an item with no preview file and an assets fallback is decoded from
                // assets once and then served from the cache.
                if (bitmap == null && item.fallbackPreviewAssetPath != null && !item.fallbackPreviewAssetPath.isEmpty()) {
                    String key = item.fallbackPreviewAssetPath;
                    bitmap = bitmapCache.get(key);
                    if (bitmap == null) {
                        Bitmap decoded;
                        File fallbackFile = new File(item.fallbackPreviewAssetPath);
                        // A fallback path that names an existing file is read from disk; any other
                        // path is opened as an asset.
                        if (fallbackFile.exists() && fallbackFile.isFile()) {
                            decoded = decodeSampledBitmapFromFile(item.fallbackPreviewAssetPath, 512, 512);
                        } else {
                            decoded = decodeSampledBitmapFromAsset(item.fallbackPreviewAssetPath, 512, 512);
                        }
                        if (decoded != null) {
                            bitmapCache.put(key, decoded);
                            bitmap = decoded;
                        }
                    }
                }
                // When neither source decodes, the transparent drawable set above stays in place.
                if (bitmap != null) {
                    holder.cover.setImageBitmap(bitmap);
                }
            }

            holder.itemView.setOnClickListener(new ModelItemClickListener2(this, item, position));

            // Long press enters multi-select and marks this item; later taps toggle items until
            // the set is empty. It also starts a drag, so a move before lifting reorders the item.
            holder.itemView.setOnLongClickListener(v -> {
                vibrateOnLongPress();
                multiSelectMode = true;
                toggleMultiSelect(item.dirName);
                // Starts the drag by hand. The touch helper's own long-press drag is disabled in
                // onCreate, so this is the only way a drag begins.
                itemTouchHelper.startDrag(holder);
                // Consuming the long press keeps the click listener from also firing for the same
                // touch.
                return true;
            });

            // 置顶按钮：切换置顶状态
            holder.pinButton.setOnClickListener(v -> {
                // Reads the set at click time rather than the bound value, because the pin may
                // have changed since this row was bound.
                boolean isPinned = pinnedDirNames.contains(item.dirName);
                if (isPinned) {
                    pinnedDirNames.remove(item.dirName);
                } else {
                    pinnedDirNames.add(item.dirName);
                }
                // Updates the button at once; applyFilters below rebinds every row after the
                // resort anyway.
                holder.pinButton.setSelected(!isPinned);
                if (onModelManageListener != null) {
                    onModelManageListener.onPinnedChanged(new HashSet<>(pinnedDirNames));
                }
                // Moves a newly pinned item up behind the selected one, or puts an unpinned one at
                // the head of the rest. For example, the order S, P1, P2, R1 becomes S, P2, P1, R1
                // when P1 is unpinned. The filtered list is then rebuilt.
                resortForPinnedAndSelected();
                applyFilters(true);
            });

            holder.refreshButton.setOnClickListener(new ModelItemClickListener(this, item, holder, 1));

            if (holder.exportButton != null) {
                holder.exportButton.setOnClickListener(new CarouselClickListener(this, item, 1));
            }

            if (holder.deleteButton != null) {
                holder.deleteButton.setOnClickListener(v -> {
                    // Takes the position when the button is clicked, because moves and rebinds can
                    // shift it after binding.
                    int pos = holder.getBindingAdapterPosition();
                    showDeleteConfirm(item, pos);
                });
            }
        }

        /**
         * Static entry point that forwards a row click to selectItem on the given adapter; the
         * view argument is not read.
         */
        public static void onItemClick(Adapter adapter, ModelItem item, int position, View v) {
            adapter.selectItem(item, position);
        }

        /**
         * Outside multi-select, makes the item current, rebinds the old and new rows so the
         * activated state moves, reports the item and closes the popup. allItems is not resorted
         * here.
         */
        private void selectItem(ModelItem item, int position) {
            if (multiSelectMode) {
                // 多选模式下点击切换多选状态
                toggleMultiSelect(item.dirName);
                return;
            }

            String prevSelected = selectedDirName;
            selectedDirName = item.dirName;

            // indexOfDirName searches the filtered list, so an old selection that is filtered out
            // returns -1 and needs no rebind.
            if (prevSelected != null) {
                int prevPos = indexOfDirName(prevSelected);
                if (prevPos >= 0) notifyItemChanged(prevPos);
            }
            notifyItemChanged(position);

            if (onModelSelectListener != null) {
                onModelSelectListener.onSelect(item);
            }
            dismiss();
        }

        /**
         * Static entry point that forwards a refresh click, together with the holder whose cover
         * must be hidden, to refreshPreview.
         */
        public static void onRefreshClick(Adapter adapter, ModelItem item, VH holder, View v) {
            adapter.refreshPreview(item, holder);
        }

        /**
         * Hides the cover and drops the cached preview before asking the listener to regenerate
         * it. The cover returns when notifyThumbnailFileUpdated clears the refreshing mark and the
         * rebind decodes the new file.
         */
        private void refreshPreview(ModelItem item, VH holder) {
            refreshingPreviewDirNames.add(item.dirName);
            holder.cover.setVisibility(View.INVISIBLE);
            if (item.previewFilePath != null) {
                bitmapCache.remove(item.previewFilePath);
            }
            // A holder with no adapter position (-1) is skipped, because notifyItemChanged needs a
            // valid index.
            int pos = holder.getBindingAdapterPosition();
            if (pos >= 0) {
                notifyItemChanged(pos);
            }
            if (onModelManageListener != null) {
                onModelManageListener.onRefreshRequested(item);
            }
        }

        /**
         * Static entry point that forwards an export click to requestExport.
         */
        public static void onExportClick(Adapter adapter, ModelItem item, View v) {
            adapter.requestExport(item);
        }

        /**
         * Export is left entirely to the listener; without a listener the click does nothing.
         */
        private void requestExport(ModelItem item) {
            if (onModelManageListener != null) {
                onModelManageListener.onExportRequested(item);
            }
        }
    }

    /**
     * Holds the row's views. exportButton and deleteButton may be absent from the layout, which is
     * why binding checks them for null.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView name;
        public final TextView version;
        public final ImageButton pinButton;
        public final ImageButton refreshButton;
        public final View exportButton;
        public final ImageButton deleteButton;

        public VH(@NonNull View v) {
            super(v);
            cover = v.findViewById(R.id.live2d_model_cover);
            name = v.findViewById(R.id.live2d_model_name);
            version = v.findViewById(R.id.live2d_model_version);
            pinButton = v.findViewById(R.id.live2d_model_pin);
            refreshButton = v.findViewById(R.id.live2d_model_refresh);
            exportButton = v.findViewById(R.id.live2d_model_export);
            deleteButton = v.findViewById(R.id.live2d_model_delete);
        }
    }

    public Live2dModelSelectorPopupView(@NonNull Context context) {
        super(context);
        // Kept for decoding fallback previews from assets.
        assetManager = context.getAssets();
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.live2d_model_selector_popup;
    }

    @Override
    public int getMaxWidth() {
        // Lets the popup be as wide as the screen, as reported by DensityUtils.
        return DensityUtils.getScreenWidth(getContext());
    }

    /**
     * Finds the views, wires the toolbar and the search field, and builds the grid and the drag
     * helper. It then brings the views in line with any data set before they existed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        columnsText = findViewById(R.id.live2d_model_selector_columns);
        countText = findViewById(R.id.live2d_model_selector_count);
        rv = findViewById(R.id.rv);
        filterV2Button = findViewById(R.id.live2d_model_filter_v2);
        filterV3Button = findViewById(R.id.live2d_model_filter_v3);
        searchText = findViewById(R.id.live2d_model_search_text);

        View deleteAllBtn = findViewById(R.id.live2d_model_delete_all);
        // Both buttons are optional in the layout, so each is wired only when found.
        if (deleteAllBtn != null) {
            deleteAllBtn.setOnClickListener(new ModelSelectorOptionClickListener(this, 0));
        }

        View addBtn = findViewById(R.id.live2d_add_button);
        if (addBtn != null) {
            addBtn.setOnClickListener(new ModelSelectorClickListener(4, this));
        }

        if (filterV2Button != null) {
            filterV2Button.setOnClickListener(v -> onFilterV2Click(this, v));
        }
        if (filterV3Button != null) {
            filterV3Button.setOnClickListener(new PopupPrimaryClickListener(this, 1));
        }

        if (searchText != null) {
            // Returning false lets the edit text handle the touch as usual; this listener only
            // asks for the soft keyboard when the finger lifts.
            searchText.setOnTouchListener((v, e) -> {
                // 手指抬起时弹出软键盘
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    PopupManager.showSoftInput(searchText);
                }
                return false;
            });
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit reruns the filter, so the grid narrows as the user types, with no
                    // separate search action.
                    applyFilters(true);
                }
            });
        }

        // The grid and the adapter must exist before the helper below attaches and before
        // applyFilters can notify the adapter.
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        rv.setLayoutManager(layoutManager);
        adapter = new Adapter();
        rv.setAdapter(adapter);

        // Allows drags in all four grid directions and no swipe directions, so onSwiped is never
        // reached.
        ItemTouchHelper.SimpleCallback ithCallback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0
        ) {
            @Override
            public boolean isLongPressDragEnabled() {
                // Off, so a long press goes to the row's own long-click handler, which marks the
                // item and starts the drag explicitly.
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Positions come from the adapter at move time. A holder being removed, or a
                // position out of range, cancels the move.
                int fromPosition = viewHolder.getBindingAdapterPosition();
                int toPosition = target.getBindingAdapterPosition();
                if (fromPosition < 0 || toPosition < 0
                        || fromPosition >= filteredItems.size()
                        || toPosition >= filteredItems.size()) {
                    return false;
                }

                // Moves the item within filteredItems first, then mirrors that order into
                // allItems. For example, dragging from 3 to 0 in A, B, C, D gives D, A, B, C.
                ModelItem moved = filteredItems.remove(fromPosition);
                filteredItems.add(toPosition, moved);
                updateAllItemsOrderOnMove(moved, fromPosition, toPosition);
                // Tells the grid about a single move, so the dragged holder stays bound instead of
                // the whole list being rebound.
                adapter.notifyItemMoved(fromPosition, toPosition);
                // Reports the new full order on every step of the drag, not only when the drag
                // ends.
                notifyOrderChanged();
                dismissLongClickMenu();
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Restores the row after a drag: full alpha, the normal background, and fresh
                // activated and selected states, since onSelectedChanged changed them when the
                // drag started.
                super.clearView(recyclerView, viewHolder);
                // 拖动结束后恢复样式
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.itemView.setBackgroundResource(R.drawable.live2d_model_item_bg);

                // 激活态看 selectedDirName；选中态看多选集合
                int pos = viewHolder.getBindingAdapterPosition();
                // A row that is no longer bound gets no activated state, and the same bounds check
                // guards its selected state below.
                if (pos < 0 || pos >= filteredItems.size()) {
                    viewHolder.itemView.setActivated(false);
                } else {
                    ModelItem moved = filteredItems.get(pos);
                    viewHolder.itemView.setActivated(moved.dirName.equals(selectedDirName));
                }
                viewHolder.itemView.setSelected(
                        pos >= 0 && pos < filteredItems.size()
                                && multiSelectedDirNames.contains(filteredItems.get(pos).dirName)
                );

                // 按选中与置顶规则重排，顺序有变化时刷新列表
                if (resortForPinnedAndSelected() && adapter != null) {
                    // A drag can place an item ahead of the selected or pinned ones. The resort
                    // pulls those back to the front, and this rebuild shows the result.
                    applyFilters(true);
                }
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                // With swiping off, any non-idle state here is a drag. The row is dimmed and
                // tinted, and a second short vibration follows the one from the long-press
                // handler.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                    // 设置拖动状态颜色
                    viewHolder.itemView.setBackgroundColor(getColorCompat(R.color.gray_100));
                    viewHolder.itemView.setAlpha(0.85f);
                    // 触发震动反馈
                    vibrateOnLongPress();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }
        };
        itemTouchHelper = new ItemTouchHelper(ithCallback);
        itemTouchHelper.attachToRecyclerView(rv);

        // Setters may have run while the views were still null; these three calls show the stored
        // column count, the filter state and the list.
        updateColumnsText();

        ensureFilterTypeForData();
        applyFilters(true);

        columnsText.setOnClickListener(new ModelSelectorOptionClickListener(this, 1));
    }

    @Override
    public void onDismiss() {
        // Closes the attached menus and drops transient state. Selection, pins, order and column
        // count stay for the next showing.
        super.onDismiss();

        // 关闭所有附属菜单
        dismissLongClickMenu();
        dismissColumnsMenu();
        dismissAddMenu();

        multiSelectMode = false;
        multiSelectedDirNames.clear();
        refreshingPreviewDirNames.clear();
    }

    /**
     * Replaces the whole list. The contents of the argument are copied, so later changes to it do
     * not reach the popup. Pending preview refreshes are forgotten, the order is resorted for
     * selection and pins, and the grid is refiltered.
     */
    public Live2dModelSelectorPopupView setModels(List<ModelItem> items) {
        allItems.clear();
        allItems.addAll(items);
        refreshingPreviewDirNames.clear();
        resortForPinnedAndSelected();
        ensureFilterTypeForData();
        applyFilters(true);
        return this;
    }

    /**
     * Resorts so the new model comes first; null leaves only the pinned items moved forward.
     */
    public Live2dModelSelectorPopupView setSelectedDirName(@Nullable String dirName) {
        selectedDirName = dirName;
        // 已选模型排到最前，其次为置顶模型
        resortForPinnedAndSelected();
        ensureFilterTypeForData();
        applyFilters(true);
        return this;
    }

    /**
     * Replaces the pins with a copy of the given set, where null means none. Unlike the pin
     * button, this does not call onPinnedChanged.
     */
    public Live2dModelSelectorPopupView setPinnedDirNames(@Nullable Set<String> dirNames) {
        pinnedDirNames.clear();
        if (dirNames != null) {
            pinnedDirNames.addAll(dirNames);
        }
        resortForPinnedAndSelected();
        ensureFilterTypeForData();
        applyFilters(true);
        return this;
    }

    public Live2dModelSelectorPopupView setOnModelSelectListener(@Nullable OnModelSelectListener listener) {
        this.onModelSelectListener = listener;
        return this;
    }

    /** 设置模型管理动作监听器（删除、顺序变更、置顶变更）。 */
    public Live2dModelSelectorPopupView setOnModelManageListener(@Nullable OnModelManageListener listener) {
        this.onModelManageListener = listener;
        return this;
    }

    public Live2dModelSelectorPopupView setOnModelImportListener(@Nullable OnModelImportListener listener) {
        this.onModelImportListener = listener;
        return this;
    }

    public Live2dModelSelectorPopupView setSpanCount(int spanCount) {
        // Clamps to the range the columns menu offers: for example, 8 becomes 6 and 0 becomes 2.
        // The layout manager is updated only after onCreate has created it.
        if (spanCount < 2) spanCount = 2;
        if (spanCount > 6) spanCount = 6;
        this.spanCount = spanCount;
        updateColumnsText();
        if (layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
        }
        return this;
    }

    /** 按目标尺寸采样解码 assets 中的图片。 */
    private Bitmap decodeSampledBitmapFromAsset(String assetPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds, without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;

        try (InputStream ins = assetManager.open(assetPath)) {
            BitmapFactory.decodeStream(ins, null, options);
        } catch (IOException e) {
            return null;
        }

        options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // Opens the asset a second time because the first stream was consumed and closed. Any read
        // failure returns null, and the row then keeps its blank cover.
        try (InputStream ins = assetManager.open(assetPath)) {
            return BitmapFactory.decodeStream(ins, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same two-pass sampled decode as the asset version, but reading from a file path. A missing
     * or unreadable file gives null.
     */
    private Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try (FileInputStream ins = new FileInputStream(filePath)) {
            BitmapFactory.decodeStream(ins, null, options);
        } catch (IOException e) {
            return null;
        }

        options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        try (FileInputStream ins = new FileInputStream(filePath)) {
            return BitmapFactory.decodeStream(ins, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Picks the power-of-two factor at which both decoded sides stay at or above the request. For
     * example, 2048 x 1536 with 512 x 512 gives halves of 1024 and 768. Factor 1 passes, but
     * factor 2 leaves 384 rows, under 512, so the result is 2 and the decode is 1024 x 768. An
     * image that exceeds the request on neither side gets 1.
     */
    private int computeInSampleSize(
            BitmapFactory.Options options,
            int reqWidth,
            int reqHeight
    ) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算最大的 inSampleSize 值，该值是2的幂，并且保持高度和宽度大于请求时
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scans allItems for each version label. An active filter whose version has disappeared moves
     * to the other version if that one is present, or to ALL if neither is. For example, with the
     * V2 filter on and only V3+ models left, it switches to V3+. The filter buttons are updated
     * afterwards.
     */
    private void ensureFilterTypeForData() {
        boolean hasModel2 = false;
        boolean hasModel3 = false;
        for (ModelItem item : allItems) {
            if (isModel2(item)) {
                hasModel2 = true;
            } else if (isModel3(item)) {
                hasModel3 = true;
            }
            if (hasModel2 && hasModel3) break;
        }
        if (activeFilterType != FILTER_TYPE_ALL) {
            if (activeFilterType == FILTER_TYPE_MODEL2 && !hasModel2 && hasModel3) {
                activeFilterType = FILTER_TYPE_MODEL3;
            } else if (activeFilterType == FILTER_TYPE_MODEL3 && !hasModel3 && hasModel2) {
                activeFilterType = FILTER_TYPE_MODEL2;
            } else if (!hasModel2 && !hasModel3) {
                activeFilterType = FILTER_TYPE_ALL;
            }
        }
        updateFilterButtonsState(hasModel2, hasModel3);
    }

    /**
     * Matches the label exactly, so a model with any other label passes neither version filter and
     * shows only under ALL.
     */
    private boolean isModel2(ModelItem item) {
        return item != null && "V2".equals(item.versionLabel);
    }

    private boolean isModel3(ModelItem item) {
        return item != null && "V3+".equals(item.versionLabel);
    }

    /**
     * Recomputes which versions exist and refreshes the buttons without changing the active
     * filter.
     */
    private void updateFilterButtonsState() {
        boolean hasModel2 = false;
        boolean hasModel3 = false;
        for (ModelItem item : allItems) {
            if (isModel2(item)) {
                hasModel2 = true;
            } else if (isModel3(item)) {
                hasModel3 = true;
            }
            if (hasModel2 && hasModel3) break;
        }
        updateFilterButtonsState(hasModel2, hasModel3);
    }

    /**
     * A button whose version is absent is disabled and faded to 40% opacity; the selected state
     * shows the active filter.
     */
    private void updateFilterButtonsState(boolean hasModel2, boolean hasModel3) {
        if (filterV2Button != null) {
            filterV2Button.setEnabled(hasModel2);
            filterV2Button.setSelected(activeFilterType == FILTER_TYPE_MODEL2);
            filterV2Button.setAlpha(hasModel2 ? 1f : 0.4f);
        }
        if (filterV3Button != null) {
            filterV3Button.setEnabled(hasModel3);
            filterV3Button.setSelected(activeFilterType == FILTER_TYPE_MODEL3);
            filterV3Button.setAlpha(hasModel3 ? 1f : 0.4f);
        }
    }

    /**
     * Any mode other than ALL or MODEL2 is treated as the V3+ filter.
     */
    private boolean matchesFilterType(ModelItem item) {
        if (activeFilterType == FILTER_TYPE_ALL) return true;
        if (activeFilterType == FILTER_TYPE_MODEL2) return isModel2(item);
        return isModel3(item);
    }

    /**
     * Rebuilds filteredItems from allItems in order. It keeps items that pass the version filter
     * and whose display name or directory name contains the trimmed, lowercased search text; for
     * example, "ar" matches a directory named "Mark". An empty search keeps every item of the
     * active version.
     */
    private void applyFilters(boolean notifyAdapter) {
        ensureFilterTypeForData();

        // A missing search field or null text counts as an empty search.
        String keyword = searchText == null || searchText.getText() == null
                ? ""
                : searchText.getText().toString().trim().toLowerCase();

        filteredItems.clear();
        for (ModelItem item : allItems) {
            if (!matchesFilterType(item)) continue;
            if (!keyword.isEmpty()) {
                String displayName = item.displayName.toLowerCase();
                String dirName = item.dirName.toLowerCase();
                if (!displayName.contains(keyword) && !dirName.contains(keyword)) {
                    continue;
                }
            }
            filteredItems.add(item);
        }

        // The count label and the grid both reflect the filtered list; passing false refills the
        // list without notifying the adapter.
        updateModelCountText();
        if (adapter != null && notifyAdapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a copy of the full order, filtered-out items included.
     */
    private void notifyOrderChanged() {
        if (onModelManageListener != null) {
            onModelManageListener.onOrderChanged(new ArrayList<>(allItems));
        }
    }

    /**
     * Searches allItems rather than the filtered list, so hidden models are found too. Returns the
     * first match, or null.
     */
    private ModelItem findItemByDirName(String dirName) {
        for (ModelItem item : allItems) {
            if (dirName.equals(item.dirName)) return item;
        }
        return null;
    }

    /** 单条删除：从列表与 bitmap 缓存移除，通知 listener，再 applyFilters */
    private void deleteItem(ModelItem item, int position) {
        // Looks up the item by identity first and then by dirName, so an item object from an
        // earlier setModels still deletes the matching current entry. Nothing happens when neither
        // lookup finds it.
        int idx = allItems.indexOf(item);
        if (idx < 0 && item.dirName != null) {
            item = findItemByDirName(item.dirName);
            idx = item == null ? -1 : allItems.indexOf(item);
        }
        if (idx < 0 || idx >= allItems.size()) return;

        if (item.previewFilePath != null) {
            bitmapCache.remove(item.previewFilePath);
        }
        // Drops the model's pin and pending refresh mark together with its cached preview, so
        // those marks do not linger for a later model with the same name.
        pinnedDirNames.remove(item.dirName);
        refreshingPreviewDirNames.remove(item.dirName);
        allItems.remove(idx);
        // The listener hears about the deletion first, then receives the new full order.
        if (onModelManageListener != null) {
            onModelManageListener.onDeleteConfirmed(item);
            onModelManageListener.onOrderChanged(new ArrayList<>(allItems));
        }
        // Deleting the current model makes the first remaining item current, or sets none when the
        // list is now empty.
        if (item.dirName.equals(selectedDirName)) {
            selectedDirName = allItems.isEmpty() ? null : allItems.get(0).dirName;
        }
        applyFilters(true);
    }

    /** 删除全部模型：清空列表与缓存，通知 listener，清多选，刷新列表 */
    private void deleteAllItems() {
        // An empty list means nothing is deleted and no callbacks fire.
        if (allItems.isEmpty()) return;
        // Keeps a copy of every item, so cached previews can be evicted and the listener told what
        // was removed after allItems is cleared.
        List<ModelItem> deleted = new ArrayList<>(allItems);
        for (ModelItem item : deleted) {
            if (item.previewFilePath != null) {
                bitmapCache.remove(item.previewFilePath);
            }
        }
        allItems.clear();
        pinnedDirNames.clear();
        selectedDirName = null;
        if (onModelManageListener != null) {
            // The listener then sees an empty order and an empty pin set.
            onModelManageListener.onBatchDeleteConfirmed(new ArrayList<>(deleted));
            onModelManageListener.onOrderChanged(new ArrayList<>(allItems));
            onModelManageListener.onPinnedChanged(new HashSet<>(pinnedDirNames));
        }
        multiSelectedDirNames.clear();
        multiSelectMode = false;
        applyFilters(true);
    }

    /**
     * Deletes only models still in allItems whose dirName is marked. If the marks match nothing,
     * multi-select simply ends and the grid is rebound.
     */
    private void deleteSelectedItems() {
        if (multiSelectedDirNames.isEmpty()) return;
        List<ModelItem> toRemove = new ArrayList<>();
        for (ModelItem item : allItems) {
            if (multiSelectedDirNames.contains(item.dirName)) {
                toRemove.add(item);
            }
        }
        if (toRemove.isEmpty()) {
            multiSelectedDirNames.clear();
            multiSelectMode = false;
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        // Evicts each removed preview and drops its pin before removeAll. removeAll matches by
        // equals, which ModelItem does not override, so matching is by identity.
        for (ModelItem item : toRemove) {
            if (item.previewFilePath != null) {
                bitmapCache.remove(item.previewFilePath);
            }
            pinnedDirNames.remove(item.dirName);
        }
        allItems.removeAll(toRemove);
        if (onModelManageListener != null) {
            onModelManageListener.onBatchDeleteConfirmed(new ArrayList<>(toRemove));
            onModelManageListener.onOrderChanged(new ArrayList<>(allItems));
            onModelManageListener.onPinnedChanged(new HashSet<>(pinnedDirNames));
        }
        // 如果当前选中项被删除，选择第一项（或置空）
        if (selectedDirName != null) {
            // Selection moves to the first remaining item only when the current model was among
            // those deleted.
            boolean selectedRemoved = false;
            for (ModelItem item : toRemove) {
                if (selectedDirName.equals(item.dirName)) {
                    selectedRemoved = true;
                    break;
                }
            }
            if (selectedRemoved) {
                selectedDirName = allItems.isEmpty() ? null : allItems.get(0).dirName;
            }
        }
        multiSelectedDirNames.clear();
        multiSelectMode = false;
        applyFilters(true);
    }

    /** 拖拽后把过滤列表的新顺序同步回完整列表 */
    private void updateAllItemsOrderOnMove(ModelItem moved, int fromPosition, int toPosition) {
        // Writes the filtered order back into allItems. Each slot holding a shown item takes the
        // next item from filteredItems, and hidden items keep their slots. For example, allItems
        // A, B, C, D with B hidden shows A, C, D; dragging D to the front gives D, A, C, so
        // allItems becomes D, B, A, C.
        if (allItems.isEmpty() || filteredItems.isEmpty()) return;

        // 使用过滤后列表的最终顺序，回填“当前在过滤列表中出现的 ModelItem”，
        // 其它（被过滤掉的）ModelItem 保持原相对顺序。
        List<ModelItem> rebuilt = new ArrayList<>(allItems.size());
        int fi = 0;
        for (ModelItem item : allItems) {
            // contains relies on identity because ModelItem does not override equals; fi counts
            // the slots refilled so far.
            if (filteredItems.contains(item)) {
                rebuilt.add(filteredItems.get(fi));
                fi++;
            } else {
                rebuilt.add(item);
            }
        }

        // 数量不一致时放弃本次重排
        if (fi != filteredItems.size()) return;

        allItems.clear();
        allItems.addAll(rebuilt);
    }

    /**
     * Plays a 30 ms one-shot vibration at the device's default strength. VibrationEffect needs API
     * level 26 or later, and a missing vibrator service skips it.
     */
    private void vibrateOnLongPress() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);
        vibrator.vibrate(vibrationEffect);
    }

    /**
     * Flips one directory name in the multi-select set. Clearing the last mark leaves multi-select
     * mode, so the next tap selects a model again.
     */
    private void toggleMultiSelect(String dirName) {
        if (multiSelectedDirNames.contains(dirName)) {
            multiSelectedDirNames.remove(dirName);
        } else {
            multiSelectedDirNames.add(dirName);
        }
        if (multiSelectedDirNames.isEmpty()) {
            multiSelectMode = false;
        }
        // A payload rebinds the rows in place, so the drag that the same long press starts keeps
        // its view holder.
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), dirName);
        }
    }

    /** 关闭模型项长按菜单 */
    private void dismissLongClickMenu() {
        if (modelItemLongClickPopup != null && modelItemLongClickPopup.isShow()) {
            modelItemLongClickPopup.dismiss();
        }
        // Forgets the menu even if it was already closed, so the next show always builds a new
        // one.
        modelItemLongClickPopup = null;
    }

    /** 关闭添加菜单 */
    private void dismissAddMenu() {
        // Same rule as the long-press menu: close it if it is showing, then forget it.
        if (addPopup != null && addPopup.isShow()) {
            addPopup.dismiss();
        }
        addPopup = null;
    }

    /** 展示模型项长按菜单 */
    private void showLongClickMenu(View anchor, ModelItem item, int position) {
        dismissLongClickMenu();
        final Integer[] itemTextStrings = {
                pinnedDirNames.contains(item.dirName) ? R.string.cancel_top : R.string.set_top,
                R.string.delete,
        };

        SelectListener selectListener = new SelectListener() {
            @Override
            public void onSelect(int index, int text) {
                if (text == R.string.set_top) {
                    dismissLongClickMenu();
                    pinnedDirNames.add(item.dirName);
                    if (onModelManageListener != null) {
                        onModelManageListener.onPinnedChanged(new HashSet<>(pinnedDirNames));
                    }
                    resortForPinnedAndSelected();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (text == R.string.cancel_top){
                    dismissLongClickMenu();
                    pinnedDirNames.remove(item.dirName);
                    if (onModelManageListener != null) {
                        onModelManageListener.onPinnedChanged(new HashSet<>(pinnedDirNames));
                    }
                    resortForPinnedAndSelected();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (text == R.string.delete) {
                    showDeleteConfirm(item, position);
                }
            }
        };

        AttachListPopupView attach = new AttachListPopupView(
                getContext(),
                R.layout.list_popup_attach_impl,
                R.layout.list_popup_adapter_text
        );
        attach.items = itemTextStrings;
        attach.icons = new int[]{};
        attach.gravity = Gravity.CENTER;
        attach.selectListener = selectListener;
        attach.checkedPosition = -1;
        attach.selectable = true;
        attach.iconClickCallback = null;
        PopupInfo p = new PopupInfo();
        p.hasShadowBg = false;
        p.targetView = anchor;
        p.isTouchThrough = true;
        p.popupPosition = PopupAnimation.NoAnimation;
        p.animator = new PopupListener() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                modelItemLongClickPopup = null;
            }
        };
        attach.popupInfo = p;
        modelItemLongClickPopup = attach;
        attach.show();
    }

    /** 展示模型项删除确认弹窗 */
    private void showDeleteConfirm(ModelItem item, int position) {
        // Closes any long-press menu first so it does not stay over the confirm dialog. Confirming
        // deletes through deleteItem; cancelling changes nothing.
        dismissLongClickMenu();
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = false;
        popupInfo.autoOpenSoftInput = true;
        popupInfo.popupPosition = PopupAnimation.NoAnimation;

        // The message is the confirm_delete format string filled with the model's directory name.
        String message = String.format(getContext().getString(R.string.confirm_delete), item.dirName);
        ConfirmListener listener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteItem(item, position);
            }
        };
        ConfirmPopupView popupView = new ConfirmPopupView(getContext(), 0);
        popupView.setTitleContent("", message, null);
        popupView.cancelText = null;
        popupView.confirmText = null;
        popupView.cancelListener = null;
        popupView.confirmListener = listener;
        popupView.hideCancel = false;

        popupView.popupInfo = popupInfo;
        popupView.show();
    }

    /** 关闭列数选择菜单 */
    private void dismissColumnsMenu() {
        // Closes the columns menu if it is showing and forgets it, so a new one is built next
        // time.
        if (columnsPopup != null && columnsPopup.isShow()) {
            columnsPopup.dismiss();
        }
        columnsPopup = null;
    }

    /**
     * Resolves a color resource through the context; Context.getColor needs API level 23 or later.
     */
    private int getColorCompat(int colorRes) {
        return getContext().getColor(colorRes);
    }

    /**
     * Routes the delete-all button to the batch confirm, which covers the marked models or, when
     * none are marked, all of them.
     */
    private void handleDeleteAllClick(View view) {
        showBatchDeleteConfirm();
    }

    /**
     * Each version button toggles its filter through setFilterType.
     */
    private void handleFilterV2Click(View view) {
        setFilterType(FILTER_TYPE_MODEL2);
    }

    private void handleFilterV3Click(View view) {
        setFilterType(FILTER_TYPE_MODEL3);
    }

    /**
     * Only the two version modes can be requested. Tapping the active one returns to ALL, and
     * tapping the other one switches to it. For example, with V2 active, tapping V3+ gives V3+,
     * and tapping V3+ again gives ALL.
     */
    private void setFilterType(int type) {
        if (type != FILTER_TYPE_MODEL2 && type != FILTER_TYPE_MODEL3) return;
        activeFilterType = (activeFilterType == type) ? FILTER_TYPE_ALL : type;
        updateFilterButtonsState();
        applyFilters(true);
    }

    /** 展示添加菜单 */
    private void showAddMenu(View anchor) {
        // Replaces any open add menu with a new one anchored to the button, listing ZIP import and
        // directory import.
        dismissAddMenu();
        final Integer[] itemTextStrings = {
                R.string.live2d_import_from_zip,
                R.string.live2d_import_from_dir
        };
        SelectListener selectListener = new SelectListener() {
            @Override
            public void onSelect(int position, int text) {
                // Both the menu and the selector are dismissed before the import listener is
                // called; without a listener the choice is ignored.
                dismissAddMenu();
                dismiss();
                if (onModelImportListener == null) return;
                if (text == R.string.live2d_import_from_url) {
                    onModelImportListener.onImportFromUrl();
                } else if (text == R.string.live2d_import_from_zip) {
                    onModelImportListener.onImportFromZip();
                } else if (text == R.string.live2d_import_from_dir) {
                    onModelImportListener.onImportFromDirectory();
                }
            }
        };
        AttachListPopupView attach = new AttachListPopupView(
                getContext(),
                R.layout.list_popup_attach_impl,
                R.layout.list_popup_adapter_text
        );
        attach.items = itemTextStrings;
        attach.icons = new int[]{};
        attach.gravity = Gravity.CENTER;
        attach.selectListener = selectListener;
        attach.checkedPosition = -1;
        attach.selectable = true;
        attach.iconClickCallback = null;
        PopupInfo p = new PopupInfo();
        p.hasShadowBg = false;
        p.targetView = anchor;
        p.isTouchThrough = true;
        p.popupPosition = PopupAnimation.NoAnimation;
        p.animator = new PopupListener() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                addPopup = null;
            }
        };
        attach.popupInfo = p;
        addPopup = attach;
        attach.show();
    }

    /** “列数”按钮被点击时，使用 AttachListPopupView 展示列数列表并高亮当前选项 */
    private void showColumnsMenu(View anchor) {
        dismissColumnsMenu();

        // Offers every column count that setSpanCount accepts, 2 through 6, and marks the current
        // one as checked.
        final List<Integer> counts = new ArrayList<>();
        // 可选列数：2 ~ 6
        for (int i = 2; i <= 6; i++) {
            counts.add(i);
        }

        // Each label is the number followed by the cols string.
        String colsSuffix = getContext().getString(R.string.cols);
        String[] labels = new String[counts.size()];
        int checkedIndex = -1;
        for (int i = 0; i < counts.size(); i++) {
            int value = counts.get(i);
            labels[i] = value + colsSuffix;
            if (value == spanCount) checkedIndex = i;
        }
        if (checkedIndex < 0) checkedIndex = 0;

        SelectListener selectListener = new SelectListener() {
            @Override
            public void onSelect(int position, int text) {
                // Ignores positions outside the list, then applies the count to the grid and
                // passes it to LAppDelegate.saveModelSelectorSpanCountToPrefs.
                if (position < 0 || position >= counts.size()) return;
                int value = counts.get(position);
                setSpanCount(value);
                LAppDelegate.saveModelSelectorSpanCountToPrefs(value);
            }
        };

        AttachListPopupView attach = new AttachListPopupView(
                getContext(),
                R.layout.list_popup_attach_impl,
                R.layout.list_popup_adapter_text
        );
        attach.items = labels;
        attach.icons = new int[]{};
        attach.gravity = Gravity.CENTER;
        attach.selectListener = selectListener;
        attach.checkedPosition = checkedIndex;

        // 列表已创建时刷新 adapter，使勾选状态生效
        if (checkedIndex >= 0 && attach.recyclerView != null && attach.recyclerView.getAdapter() != null) {
            attach.recyclerView.getAdapter().notifyDataSetChanged();
        }

        attach.selectable = true;
        attach.iconClickCallback = null;

        PopupInfo p = new PopupInfo();
        p.hasShadowBg = false;
        p.targetView = anchor;
        p.isTouchThrough = true;
        p.popupPosition = PopupAnimation.NoAnimation;
        // Clears the field when the menu closes on its own, so dismissColumnsMenu does not try to
        // close it again.
        p.animator = new PopupListener() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                columnsPopup = null;
            }
        };
        attach.popupInfo = p;

        columnsPopup = attach;
        attach.show();
    }

    /**
     * With models marked, asks to delete only those, and the message carries their count.
     * Otherwise it asks to delete every model, with the total count. Confirming dismisses the
     * selector and runs the matching deletion.
     */
    private void showBatchDeleteConfirm() {
        if (!multiSelectedDirNames.isEmpty()) {
            int selectedCount = multiSelectedDirNames.size();
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.hasShadowBg = false;
            popupInfo.autoOpenSoftInput = true;
            popupInfo.popupPosition = PopupAnimation.NoAnimation;

            String message = getContext().getString(R.string.live2d_confirm_delete_selected, selectedCount);
            ConfirmListener listener = new ConfirmListener() {
                @Override
                public void onConfirm() {
                    dismiss();
                    deleteSelectedItems();
                }
            };
            ConfirmPopupView popupView = new ConfirmPopupView(getContext(), 0);
            popupView.setTitleContent("", message, null);
            popupView.cancelText = null;
            popupView.confirmText = null;
            popupView.cancelListener = null;
            popupView.confirmListener = listener;
            popupView.hideCancel = false;

            popupView.popupInfo = popupInfo;
            popupView.show();
            return;
        }
        int count = allItems.size();
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = false;
        popupInfo.autoOpenSoftInput = true;
        popupInfo.popupPosition = PopupAnimation.NoAnimation;

        String message = getContext().getString(R.string.live2d_confirm_delete_all, count);
        ConfirmListener listener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                dismiss();
                deleteAllItems();
            }
        };
        ConfirmPopupView popupView = new ConfirmPopupView(getContext(), 0);
        popupView.setTitleContent("", message, null);
        popupView.cancelText = null;
        popupView.confirmText = null;
        popupView.cancelListener = null;
        popupView.confirmListener = listener;
        popupView.hideCancel = false;
        popupView.popupInfo = popupInfo;
        popupView.show();
    }

    /**
     * 重新排序列表（置顶模型放最前，当前选中模型优先级最高）
     */
    private boolean resortForPinnedAndSelected() {
        // Stable three-way partition of allItems: the selected item, then the pinned items, then
        // the rest, each group keeping its current relative order. For example, A, B, C, D with C
        // pinned and D selected becomes D, C, A, B. Returns true only when the order actually
        // changed, which clearView uses to decide whether to refilter.
        if (allItems.isEmpty()) return false;
        List<ModelItem> selectedList = new ArrayList<>(1);
        List<ModelItem> pinned = new ArrayList<>();
        List<ModelItem> rest = new ArrayList<>();
        for (ModelItem item : allItems) {
            if (selectedDirName != null && selectedDirName.equals(item.dirName)) {
                selectedList.add(item);
            } else if (pinnedDirNames.contains(item.dirName)) {
                pinned.add(item);
            } else {
                rest.add(item);
            }
        }
        List<ModelItem> newOrder = new ArrayList<>(allItems.size());
        newOrder.addAll(selectedList);
        newOrder.addAll(pinned);
        newOrder.addAll(rest);
        boolean changed = newOrder.size() == allItems.size() && !newOrder.equals(allItems);
        if (changed) {
            allItems.clear();
            allItems.addAll(newOrder);
        }
        return changed;
    }

    /**
     * Shows the column count followed by the cols suffix. Before onCreate the label is null and
     * this does nothing.
     */
    private void updateColumnsText() {
        if (columnsText == null) return;
        String suffix = getContext().getString(R.string.cols);
        columnsText.setText(spanCount + suffix);
    }

    /**
     * Counts the filtered models, so the label drops as the search or the version filter hides
     * rows.
     */
    private void updateModelCountText() {
        if (countText == null) return;
        String text = getContext().getString(R.string.live2d_model_count_format, filteredItems.size());
        countText.setText(text);
    }

    /**
     * Host callback for when a model's preview file has been rewritten. It ends that model's
     * refresh state and evicts the cached preview so the next bind decodes the new file. Only a
     * row currently in the filtered list is rebound; a hidden model picks up the new image when it
     * is shown again.
     */
    @Override
    public void notifyThumbnailFileUpdated(String dirName) {
        // Null or empty names are ignored. An unknown name still has any refresh mark cleared
        // before returning.
        if (dirName == null || dirName.isEmpty()) return;

        refreshingPreviewDirNames.remove(dirName);

        ModelItem item = findItemByDirName(dirName);
        if (item == null) return;

        if (item.previewFilePath != null) {
            bitmapCache.remove(item.previewFilePath);
        }

        int position = indexOfDirName(dirName);
        if (adapter != null && position >= 0 && position < filteredItems.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Positions refer to filteredItems, so a filtered-out model gives -1.
     */
    private int indexOfDirName(String dirName) {
        for (int i = 0; i < filteredItems.size(); i++) {
            ModelItem item = filteredItems.get(i);
            if (dirName.equals(item.dirName)) return i;
        }
        return -1;
    }

    /**
     * Static entry points that take the popup explicitly and forward a click to its private
     * handler. The add and columns menus use the view argument as their anchor.
     */
    public static void onDeleteAllClick(final Live2dModelSelectorPopupView view, View v) {
        view.handleDeleteAllClick(v);
    }

    public static void onFilterV2Click(final Live2dModelSelectorPopupView view, View v) {
        view.handleFilterV2Click(v);
    }

    public static void onFilterV3Click(final Live2dModelSelectorPopupView view, View v) {
        view.handleFilterV3Click(v);
    }

    public static void onAddButtonClick(final Live2dModelSelectorPopupView view, View v) {
        view.showAddMenu(v);
    }

    public static void onColumnsButtonClick(final Live2dModelSelectorPopupView view, View v) {
        view.showColumnsMenu(v);
    }
}
