/*
 * Presents a centered popup where the user picks which Live2D models the carousel cycles through
 * and sets its mode and time interval. Models come in through setModels into allItems, are
 * narrowed by the search box into filteredItems, and are drawn by the inner Adapter with
 * down-sampled thumbnails kept in an LruCache. Each tick, mode or interval change is written
 * straight to Live2dCarousel; on dismiss a lone remaining tick is rolled back to the selection
 * held at opening. Refresh and export requests, and confirmed deletions, go to an optional
 * OnModelManageListener, and a refresh hides the row's cover until notifyThumbnailFileUpdated
 * arrives.
 */
package com.alvaza.browser.live2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.dahai.browser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.crop.OptionSwitchListener;

import app.popup.anim.PopupAnimation;
import app.popup.PopupInfo;
import app.popup.anim.ConfirmListener;
import display.DensityUtils;
import app.manager.PopupManager;

/**
 * 模型轮播设置弹窗
 * <p>
 * 包含搜索、模型卡片列表、模式选择、时间间隔；点确认收起。<br>
 * 列表项与模型选择界面共用 {@code live2d_model_item.xml}，显示轮播复选框并隐藏置顶按钮。
 */
public class Live2dCarouselPopupView extends CenterPopupView implements Live2dModelPopupHost {

    /**
     * Smallest selection a user may shrink to by unticking; toggleSelection refuses to go below
     * it, and deleteItem empties the whole selection when a deletion leaves fewer than this.
     */
    private static final int MIN_SELECTED = 2;

    private RecyclerView rv;
    private TextView countText;
    private EditText searchText;
    private EditText intervalText;
    private RadioGroup modeGroup;
    private CheckBox doubleTapCheck;

    /**
     * Directory names ticked for the carousel, in insertion order; every change is saved to
     * Live2dCarousel at once, so the stored selection follows each tap rather than waiting for
     * confirm.
     */
    private final Set<String> selectedDirNames = new LinkedHashSet<>();

    /**
     * allItems holds the full list from setModels; filteredItems is the subset matching the search
     * box and is what adapter positions index into, so row positions must be looked up there, not
     * in allItems.
     */
    private final List<Live2dModelSelectorPopupView.ModelItem> allItems = new ArrayList<>();
    private final List<Live2dModelSelectorPopupView.ModelItem> filteredItems = new ArrayList<>();
    /**
     * 外部管理回调
     */
    @Nullable
    private Live2dModelSelectorPopupView.OnModelManageListener onModelManageListener;

    /**
     * 打开弹窗时已勾选的目录；关闭时若只剩一个勾选则恢复此值
     */
    private final Set<String> originalDirNames = new LinkedHashSet<>();

    /**
     * 本次会话内正在刷新预览的目录，避免刷新时旧缩略图闪烁
     */
    private final Set<String> refreshingPreviewDirNames = new HashSet<>();

    private Adapter adapter;

    /**
     * 缩略图缓存，避免滚动时重复解码
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        // Size is counted in bytes via getByteCount, so the 8 MiB limit holds, for example, eight
        // 512x512 ARGB_8888 thumbnails of 1 MiB each; keys are file paths or asset paths.
        @Override
        public int sizeOf(@NonNull String key, @NonNull Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Used only to open fallback preview images bundled in the app's assets.
     */
    private final AssetManager assetManager;
    /**
     * 初始化时间间隔时置位，防止初始化过程中的文本变化回调写入设置
     */
    private boolean suppressIntervalCallback;
    /**
     * Remembers whether the current gesture began inside the popup content, so a drag that starts
     * inside and ends outside does not dismiss.
     */
    private boolean downInsideContent;

    /**
     * Seeds the selection from the stored carousel selection and keeps a separate copy as the
     * baseline that onDismiss can restore.
     */
    public Live2dCarouselPopupView(@NonNull Context context) {
        super(context);
        assetManager = context.getAssets();
        selectedDirNames.addAll(Live2dCarousel.getSelectedDirNames());
        /* 记录初始勾选，用于关闭时恢复 */
        originalDirNames.addAll(selectedDirNames);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.live2d_carousel_popup;
    }

    @Override
    public int getMaxWidth() {
        return DensityUtils.getScreenWidth(getContext());
    }

    /**
     * 点击弹窗外部区域时收起弹窗
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside-tap dismissal applies only when popupInfo asks for it; the event is passed on to
        // super in every case, so child views keep receiving touches.
        if (ev != null && popupInfo != null && popupInfo.dismissOnTouchOutside) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downInsideContent = isInsideContent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_UP && !isInsideContent(ev)) {
                // Dismisses only when both the down and the up fall outside the content; a down
                // inside followed by an up outside leaves the popup open and just resets the flag.
                if (!downInsideContent) {
                    dismiss();
                }
                downInsideContent = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with the content's window position and size; returns true
     * when there is no content view, so no dismissal happens then.
     */
    private boolean isInsideContent(MotionEvent ev) {
        View content = getPopupImplView();
        if (content == null) return true;
        int[] loc = new int[2];
        content.getLocationInWindow(loc);
        float x = ev.getX();
        float y = ev.getY();
        return x >= loc[0]
                && x <= loc[0] + content.getWidth()
                && y >= loc[1]
                && y <= loc[1] + content.getHeight();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rv = findViewById(R.id.rv);
        countText = findViewById(R.id.live2d_carousel_count);
        searchText = findViewById(R.id.live2d_carousel_search_text);
        intervalText = findViewById(R.id.live2d_carousel_interval);
        modeGroup = findViewById(R.id.live2d_carousel_mode_group);
        doubleTapCheck = findViewById(R.id.live2d_carousel_double_tap);

        View confirm = findViewById(R.id.live2d_carousel_confirm);
        if (confirm != null) confirm.setOnClickListener(new PopupPrimaryClickListener(this, 0));

        /* 清除全部按钮 */
        View clearAll = findViewById(R.id.live2d_carousel_clear_all);
        if (clearAll != null) clearAll.setOnClickListener(new PopupSecondaryClickListener(this, 0));

        // Column count comes from the same preference the model selector uses, so both grids lay
        // out alike.
        rv.setLayoutManager(new GridLayoutManager(getContext(), LAppDelegate.getModelSelectorSpanCountFromPrefs()));
        adapter = new Adapter();
        rv.setAdapter(adapter);

        if (searchText != null) {
            // Shows the keyboard on finger-up and returns false so the EditText still handles the
            // touch itself, such as focus and cursor placement.
            searchText.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PopupManager.showSoftInput(searchText);
                }
                return false;
            });
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke refilters allItems and rebinds the whole grid.
                    applyFilters(true);
                }
            });
        }

        /* 载入持久化的模式 */
        modeGroup.check(modeIdOf(Live2dCarousel.getMode()));
        // A checkedId of -1 means the group was cleared, which is ignored rather than saved as
        // mode 0; the mode is saved before updateIntervalEnabledState because that method reads it
        // back from Live2dCarousel.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == -1) return;
            int mode = modeOf(checkedId);
            Live2dCarousel.setMode(mode);
            /* 「按时间轮播」时才允许编辑间隔；其它模式下 gray 化 */
            updateIntervalEnabledState();
        });

        /* 双击切换开关：切换后保存设置 */
        if (doubleTapCheck != null) {
            // The box state is set before the listener is attached, so loading the stored value
            // does not trigger it.
            doubleTapCheck.setChecked(Live2dCarousel.isDoubleTapEnabled());
            doubleTapCheck.setOnCheckedChangeListener(new OptionSwitchListener(1));
        }

        /* 间隔：仅保存，不关闭弹窗 */
        if (intervalText != null) {
            // The flag is raised around setText so loading the stored value cannot be re-saved
            // through the watcher; the cursor is then placed at the end.
            suppressIntervalCallback = true;
            intervalText.setText(String.valueOf(Live2dCarousel.getIntervalSeconds()));
            intervalText.setSelection(intervalText.getText().length());
            suppressIntervalCallback = false;
            intervalText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (suppressIntervalCallback) return;
                    // Saves on every edit; parseInterval keeps the stored value while the text is
                    // blank or not a number.
                    Live2dCarousel.setIntervalSeconds(parseInterval(s));
                }
            });
            // Losing focus saves once more from the final text.
            intervalText.setOnFocusChangeListener(this::onIntervalFocusChanged);
        }

        // Runs after the views are found so the interval field reflects the loaded mode, and the
        // list is built from whatever setModels supplied before creation.
        updateIntervalEnabledState();
        applyFilters(true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        /* 只剩一个勾选时提示，并恢复打开弹窗时的原始勾选 */
        if (selectedDirNames.size() == 1) {
            Toast.makeText(getContext(), R.string.live2d_carousel_min_selected, Toast.LENGTH_SHORT).show();
            selectedDirNames.clear();
            selectedDirNames.addAll(originalDirNames);
            Live2dCarousel.saveSelectedDirNames(selectedDirNames);
        }
        // Pending refresh marks are dropped so covers are not left hidden the next time rows are
        // bound.
        refreshingPreviewDirNames.clear();
    }

    /**
     * Matching is a case-insensitive substring test of the trimmed query against dirName; an empty
     * query keeps every item. The count label shows the filtered size, not the total, and the null
     * checks let this run from setModels before onCreate has found the views.
     */
    private void applyFilters(boolean updateList) {
        String query = searchText == null || searchText.getText() == null
                ? ""
                : searchText.getText().toString().trim().toLowerCase();
        filteredItems.clear();
        for (Live2dModelSelectorPopupView.ModelItem it : allItems) {
            if (!query.isEmpty() && !it.dirName.toLowerCase().contains(query)) {
                continue;
            }
            filteredItems.add(it);
        }
        if (countText != null) {
            countText.setText(getContext().getString(R.string.live2d_model_count_format, filteredItems.size()));
        }
        if (adapter != null && updateList) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onIntervalFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            Live2dCarousel.setIntervalSeconds(parseInterval(intervalText.getText()));
        }
    }

    /**
     * Example: "30" gives 30, while "", "  " or "3a" gives the currently stored interval. Any
     * integer that parses, zero or negative included, is returned unchanged.
     */
    private int parseInterval(@Nullable CharSequence text) {
        if (text == null) return Live2dCarousel.getIntervalSeconds();
        String s = text.toString().trim();
        if (s.isEmpty()) return Live2dCarousel.getIntervalSeconds();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Live2dCarousel.getIntervalSeconds();
        }
    }

    /**
     * 「仅按时间轮播」模式下才允许设置间隔，其他模式禁用
     */
    private void updateIntervalEnabledState() {
        if (intervalText == null) return;
        // Mode 1 is the time-based carousel; in any other mode the field is disabled and dimmed to
        // 40% opacity.
        boolean enabled = Live2dCarousel.getMode() == 1;
        intervalText.setEnabled(enabled);
        intervalText.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * 确认按钮：收起弹窗
     */
    private void closePopup(View view) {
        dismiss();
    }

    /**
     * 清除全部勾选
     */
    private void clearAllFromButton(View view) {
        clearAllSelections();
    }

    /**
     * 切换选中状态；已勾选数不超过最少数量时不允许取消。
     */
    private void toggleSelection(@NonNull String dirName) {
        /* 若已勾选，取消；否则加入选集 */
        if (selectedDirNames.contains(dirName)) {
            // With MIN_SELECTED at 2, going from three ticks to two is allowed, but unticking
            // either of the last two is refused with a toast and nothing is saved. Adding has no
            // limit, so from an empty selection the user can tick a single item, which onDismiss
            // later reverts.
            if (selectedDirNames.size() <= MIN_SELECTED) {
                Toast.makeText(getContext(), R.string.live2d_carousel_min_selected, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedDirNames.remove(dirName);
        } else {
            selectedDirNames.add(dirName);
        }
        Live2dCarousel.saveSelectedDirNames(selectedDirNames);
        // A full rebind is used because each row's checkbox is drawn from selectedDirNames in
        // onBindViewHolder.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void clearAllSelections() {
        // Clear-all bypasses MIN_SELECTED and saves an empty set, which onDismiss leaves in place.
        selectedDirNames.clear();
        Live2dCarousel.saveSelectedDirNames(selectedDirNames);
        notifyDataSetChangedSafely();
    }

    private void notifyDataSetChangedSafely() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 轮播项适配器，与模型管理界面共用同一条目布局。
     */
    public class Adapter extends RecyclerView.Adapter<VH> {
        private Adapter() {
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live2d_model_item, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int position) {
            // position indexes filteredItems, so any change to that list must be followed by a
            // notify call before the next bind.
            Live2dModelSelectorPopupView.ModelItem it = filteredItems.get(position);
            h.name.setText(it.dirName);
            h.version.setText(it.versionLabel);
            h.carouselCheck.setVisibility(View.VISIBLE);
            h.carouselCheck.setChecked(selectedDirNames.contains(it.dirName));
            h.pinButton.setVisibility(View.GONE);
            /* 刷新预览期间隐藏旧图，避免新旧缩略图切换时闪烁 */
            boolean previewRefreshing = refreshingPreviewDirNames.contains(it.dirName);
            h.cover.setVisibility(previewRefreshing ? View.INVISIBLE : View.VISIBLE);
            // Holders are recycled, so the cover is reset to transparent first; otherwise a row
            // with no loadable preview would keep the previous model's image.
            h.cover.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!previewRefreshing) {
                Bitmap bm = loadPreview(it);
                if (bm != null) h.cover.setImageBitmap(bm);
            }
            // Listeners are set on every bind so each one captures the item now shown in this
            // recycled holder; a tap anywhere on the row toggles its selection.
            h.itemView.setOnClickListener(v -> toggleSelection(it.dirName));
            h.refreshButton.setOnClickListener(new ModelItemClickListener(this, it, h, 0));
            // When the inflated layout lacks these ids, findViewById left the fields null and the
            // buttons are skipped.
            if (h.exportButton != null) {
                h.exportButton.setOnClickListener(new CarouselClickListener(this, it, 0));
            }
            if (h.deleteButton != null) {
                h.deleteButton.setOnClickListener(new AdapterTextClickListener(this, 0, it));
            }
        }

        /**
         * Static entry point that forwards a refresh tap to the adapter instance.
         */
        public static void onRefreshClick(Adapter adapter, Live2dModelSelectorPopupView.ModelItem it, VH h, View v) {
            adapter.refreshPreview(it, h);
        }

        /**
         * Marks the row as refreshing and evicts its cached bitmap, then rebinds it so the cover
         * is hidden while the listener regenerates the thumbnail. The cover reappears once
         * notifyThumbnailFileUpdated is called for this directory or the popup is dismissed.
         */
        private void refreshPreview(Live2dModelSelectorPopupView.ModelItem it, VH h) {
            /* 刷新中先隐藏预览，缩略图更新后再恢复 */
            refreshingPreviewDirNames.add(it.dirName);
            if (it.previewFilePath != null) {
                bitmapCache.remove(it.previewFilePath);
            }
            notifyItemChanged(h.getBindingAdapterPosition());
            if (onModelManageListener != null) {
                onModelManageListener.onRefreshRequested(it);
            }
        }

        /**
         * Static entry point that forwards an export tap to the adapter instance.
         */
        public static void onExportClick(Adapter adapter, Live2dModelSelectorPopupView.ModelItem it, View v) {
            adapter.requestExport(it);
        }

        private void requestExport(Live2dModelSelectorPopupView.ModelItem it) {
            if (onModelManageListener != null) {
                onModelManageListener.onExportRequested(it);
            }
        }

        /**
         * Static entry point that forwards a delete tap to the adapter instance.
         */
        public static void onDeleteClick(Adapter adapter, Live2dModelSelectorPopupView.ModelItem it, View v) {
            adapter.confirmDelete(it);
        }

        /**
         * Deletion always goes through a confirmation popup; nothing is removed until the user
         * confirms.
         */
        private void confirmDelete(Live2dModelSelectorPopupView.ModelItem it) {
            showDeleteConfirm(it);
        }

        @Override
        public int getItemCount() {
            // Counts filtered items, matching the positions used in onBindViewHolder.
            return filteredItems.size();
        }
    }

    /**
     * Holds the views of the shared item layout, looked up once per inflated row.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView name;
        public final TextView version;
        public final CheckBox carouselCheck;
        public final ImageButton pinButton;
        public final ImageButton refreshButton;
        public final View exportButton;
        public final ImageButton deleteButton;

        public VH(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.live2d_model_cover);
            name = itemView.findViewById(R.id.live2d_model_name);
            version = itemView.findViewById(R.id.live2d_model_version);
            carouselCheck = itemView.findViewById(R.id.live2d_model_carousel_check);
            pinButton = itemView.findViewById(R.id.live2d_model_pin);
            refreshButton = itemView.findViewById(R.id.live2d_model_refresh);
            exportButton = itemView.findViewById(R.id.live2d_model_export);
            deleteButton = itemView.findViewById(R.id.live2d_model_delete);
        }
    }

    /**
     * The preview file wins when it exists on disk; its cache entry is consulted only after that
     * check, so a deleted file is not served from cache. If the file is missing or fails to
     * decode, the asset fallback is tried, and null is returned when neither path yields a bitmap.
     */
    @Nullable
    private Bitmap loadPreview(@NonNull Live2dModelSelectorPopupView.ModelItem item) {
        /* 优先读取预览图文件（含手动刷新后的预览） */
        if (item.previewFilePath != null && !item.previewFilePath.isEmpty()) {
            File pf = new File(item.previewFilePath);
            if (pf.exists() && pf.isFile()) {
                Bitmap cached = bitmapCache.get(item.previewFilePath);
                if (cached != null) return cached;
                Bitmap bitmap = decodeSampledBitmap(item.previewFilePath, null);
                if (bitmap != null) {
                    bitmapCache.put(item.previewFilePath, bitmap);
                    return bitmap;
                }
            }
        }
        /* 无预览图文件时回退到内置资源中的预览图 */
        if (item.fallbackPreviewAssetPath != null && !item.fallbackPreviewAssetPath.isEmpty()) {
            // Asset bitmaps share the cache with file bitmaps, keyed by asset path.
            Bitmap cached = bitmapCache.get(item.fallbackPreviewAssetPath);
            if (cached != null) return cached;
            Bitmap bitmap = decodeSampledBitmap(item.fallbackPreviewAssetPath, assetManager);
            if (bitmap != null) {
                bitmapCache.put(item.fallbackPreviewAssetPath, bitmap);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * The first pass with inJustDecodeBounds only fills outWidth and outHeight, which pick the
     * sample size for a 512x512 target; the stream is then read again and finally decoded at that
     * size. A read failure at any step returns null.
     */
    @Nullable
    private Bitmap decodeSampledBitmap(@NonNull String path, @Nullable AssetManager assets) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!readBitmap(path, assets, options)) {
            return null;
        }
        options.inSampleSize = computeInSampleSize(options, 512, 512);
        options.inJustDecodeBounds = false;
        return readBitmap(path, assets, options) ? decodeBitmap(path, assets, options) : null;
    }

    /**
     * Doubles the power-of-two sample size while both half dimensions divided by it stay at or
     * above the target. Example: 2048x1536 against 512x512 gives halves 1024x768; size 1 passes
     * and becomes 2, then 512 and 384 fail on height, so 2 is returned and the image decodes at
     * 1024x768. Images within the target keep 1.
     */
    private int computeInSampleSize(@NonNull BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int sampleSize = 1;
        if (options.outWidth > targetWidth || options.outHeight > targetHeight) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / sampleSize >= targetWidth && halfHeight / sampleSize >= targetHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Reads from assets when an AssetManager is given, otherwise from the file system; the decode
     * result is discarded, and true only means the stream opened and closed without an
     * IOException.
     */
    private boolean readBitmap(@NonNull String path, @Nullable AssetManager assets, @NonNull BitmapFactory.Options options) {
        if (assets != null) {
            try (InputStream is = assets.open(path)) {
                BitmapFactory.decodeStream(is, null, options);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        try (FileInputStream fis = new FileInputStream(path)) {
            BitmapFactory.decodeStream(fis, null, options);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the same source choice as readBitmap but returns the decoded bitmap, which
     * BitmapFactory gives as null when the data cannot be decoded.
     */
    @Nullable
    private Bitmap decodeBitmap(@NonNull String path, @Nullable AssetManager assets, @NonNull BitmapFactory.Options options) {
        if (assets != null) {
            try (InputStream is = assets.open(path)) {
                return BitmapFactory.decodeStream(is, null, options);
            } catch (IOException e) {
                return null;
            }
        }
        try (FileInputStream fis = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Builds a confirmation popup with no shadow and no animation whose message fills the item's
     * dirName into the confirm_delete string; only the confirm action is wired, and it calls
     * deleteItem.
     */
    private void showDeleteConfirm(@NonNull Live2dModelSelectorPopupView.ModelItem item) {
        Context ctx = getContext();
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = false;
        popupInfo.autoOpenSoftInput = true;
        popupInfo.popupPosition = PopupAnimation.NoAnimation;
        String message = String.format(getContext().getString(R.string.confirm_delete), item.dirName);
        ConfirmListener confirmListener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteItem(item);
            }
        };
        ConfirmPopupView confirm = new ConfirmPopupView(ctx, 0);
        confirm.setTitleContent("", message, null);
        confirm.cancelText = null;
        confirm.confirmText = null;
        confirm.cancelListener = null;
        confirm.confirmListener = confirmListener;
        confirm.hideCancel = false;
        confirm.popupInfo = popupInfo;
        confirm.show();
    }

    /**
     * 从 {@link #allItems} 中删除对应项
     */
    private void deleteItem(@NonNull Live2dModelSelectorPopupView.ModelItem item) {
        // remove relies on the item's equals; if the item is already gone, for example after a
        // second confirmation, nothing else happens.
        if (!allItems.remove(item)) return;
        if (item.previewFilePath != null) {
            bitmapCache.remove(item.previewFilePath);
        }
        refreshingPreviewDirNames.remove(item.dirName);
        selectedDirNames.remove(item.dirName);
        // Example: selection {a, b} with a deleted leaves {b}, below MIN_SELECTED, so it is
        // emptied and the empty set is saved.
        if (selectedDirNames.size() < MIN_SELECTED) {
            selectedDirNames.clear();
        }
        Live2dCarousel.saveSelectedDirNames(selectedDirNames);
        // The listener receives the deleted item and then a copy of the remaining full order, so
        // later changes to allItems do not alter what it received.
        if (onModelManageListener != null) {
            onModelManageListener.onDeleteConfirmed(item);
            onModelManageListener.onOrderChanged(new ArrayList<>(allItems));
        }
        applyFilters(true);
    }

    @Override
    public void notifyThumbnailFileUpdated(@Nullable String dirName) {
        if (dirName == null || dirName.isEmpty()) {
            return;
        }
        refreshingPreviewDirNames.remove(dirName);
        for (Live2dModelSelectorPopupView.ModelItem it : allItems) {
            if (!dirName.equals(it.dirName)) {
                continue;
            }
            if (it.previewFilePath != null) {
                bitmapCache.remove(it.previewFilePath);
            }
            break;
        }
        int index = indexOfDirName(dirName);
        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * 在当前过滤后的列表中查找指定目录的位置下标
     */
    private int indexOfDirName(@NonNull String dirName) {
        for (int i = 0; i < filteredItems.size(); i++) {
            if (dirName.equals(filteredItems.get(i).dirName)) {
                return i;
            }
        }
        // -1 means the directory is unknown or filtered out of the current search.
        return -1;
    }

    /**
     * 设置模型列表，与模型管理界面共用同一数据模型
     */
    @NonNull
    public Live2dCarouselPopupView setModels(@NonNull List<Live2dModelSelectorPopupView.ModelItem> models) {
        // Replaces the list rather than merging, and leaves selections untouched, so names no
        // longer listed stay selected; returns this for chaining.
        allItems.clear();
        allItems.addAll(models);
        applyFilters(true);
        return this;
    }

    /**
     * 设置管理事件回调（刷新、导出、删除、排序）
     */
    @NonNull
    public Live2dCarouselPopupView setOnModelManageListener(@Nullable Live2dModelSelectorPopupView.OnModelManageListener listener) {
        // May be null; every use checks it, so management actions are simply dropped when none is
        // set.
        onModelManageListener = listener;
        return this;
    }

    /**
     * Static entry point that forwards a confirm tap to closePopup.
     */
    public static void dismissOnClick(Live2dCarouselPopupView popup, View view) {
        popup.closePopup(view);
    }

    /**
     * Static entry point that forwards a clear-all tap to the instance.
     */
    public static void onClearAllClick(Live2dCarouselPopupView popup, View view) {
        popup.clearAllFromButton(view);
    }

    /** The double-tap box: tapping the model twice switches to the next one of the carousel. */
    public static void onDoubleTapChanged(CompoundButton button, boolean isChecked) {
        // Saves at once, like the other settings here.
        Live2dCarousel.setDoubleTapEnabled(isChecked);
    }

    /* 模式：1 按时间轮播，2 息屏轮播，其余为关闭 */
    private int modeIdOf(int mode) {
        switch (mode) {
            case 1:
                return R.id.live2d_carousel_mode_interval;
            case 2:
                return R.id.live2d_carousel_mode_screen_off;
            default:
                return R.id.live2d_carousel_mode_off;
        }
    }

    /**
     * Any id other than the two mode buttons, including the off button, maps to mode 0.
     */
    private int modeOf(int checkedId) {
        if (checkedId == R.id.live2d_carousel_mode_interval) return 1;
        if (checkedId == R.id.live2d_carousel_mode_screen_off) return 2;
        return 0;
    }

}
