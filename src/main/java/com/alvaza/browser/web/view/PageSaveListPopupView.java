/*
 * Shows a centered save dialog with a file-name field, the download folder, and a list of options
 * whose entries are string-resource ids. onCreate pre-fills the name, using the tab title when
 * pageIds holds one id, and the option list forwards taps to selectionListener.
 * getFullFilePathForMHT and getFullFilePathForPNG read the name field when called, so they need
 * onCreate to have run. Each builds a unique path in the download directory with its own
 * extension.
 */
package com.alvaza.browser.web.view;

import util.EditTextUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.n_2;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.FileUtils;
import app.files.StringUtils;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.common.popup.widget.VerticalRecyclerView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.popup.anim.SelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import s6.ItemViewHolder;
import s6.ListAdapter;

public class PageSaveListPopupView extends CenterPopupView {

    public RecyclerView recyclerView;
    /**
     * Each entry must be an Integer string-resource id; onBind casts it to int and shows that
     * string.
     */
    public Object[] options;
    /**
     * Index-aligned with options, and may be null or shorter; a row without an icon hides its
     * image.
     */
    public int[] optionIcons;

    public SelectListener selectionListener;

    public List<Integer> pageIds;
    public EditText fileNameEdit;
    public TextView folderPathView;
    public TextView titleView;
    public CharSequence titleText;

    public PageSaveListPopupView(@NonNull Context context) {
        super(context);
        new ArrayList<>();
        this.bindLayoutId = 0;
        this.bindItemLayoutId = 0;
        this.addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return this.bindLayoutId != 0 ? this.bindLayoutId : R.layout.save_page_pop_list;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        if (this.bindLayoutId != 0) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
        }
        titleView = this.findViewById(R.id.tv_title);
        fileNameEdit = this.findViewById(R.id.file_name_edit);
        // When n_2.I(pageIds) holds and there is exactly one id, the name comes from that tab's
        // title. With several ids the field keeps its layout text; otherwise a unique name is made
        // from an empty base.
        if (n_2.I(pageIds)) {
            if (pageIds.size() == 1) {
                String title = Launcher.getTab(pageIds.get(0),true).getTitle();
                String path = FileUtils.makeUniqueName(title);
                fileNameEdit.setText(path);
            }
        }else{
            String path = FileUtils.uniqueDownloadFileName("");
            fileNameEdit.setText(path);
        }
        folderPathView = this.findViewById(R.id.save_folder_path);
        // The folder label is built from the default_save_folder string and the download
        // directory.
        String folderPath = n_2.v(getContext().getString(R.string.default_save_folder), FileUtils.getDownloadDir());
        folderPathView.setText(folderPath);


        if (this.titleView != null) {
            if (TextUtils.isEmpty(this.titleText)) {
                this.titleView.setVisibility(View.GONE);
            } else {
                this.titleView.setText(this.titleText);
            }
        }

        ListAdapter<Object> adapter = new ListAdapter<Object>(this.bindItemLayoutId == 0 ? R.layout.popup_adapter_text_match : this.bindItemLayoutId, Arrays.asList(this.options)) {
            @Override
            public void onBind(@NonNull ItemViewHolder holder, Object s, int position) {
                int intValue = (int) s;
                holder.setText(PageSaveListPopupView.this.getContext().getString(intValue));

                ImageView imageView = (ImageView) holder.findView(R.id.iv_image);
                // E.g. with three options and two icons, positions 0 and 1 show icons and position
                // 2 hides its image.
                if (optionIcons == null || optionIcons.length <= position) {
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                }else{
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setBackgroundResource(optionIcons[(int)position]);
                    }
                }

                if (PageSaveListPopupView.this.bindItemLayoutId == 0) {
                    PageSaveListPopupView.this.popupInfo.getClass();
                    TextView textView = (TextView) holder.findView(R.id.tv_text);
                    textView.setTextColor(PageSaveListPopupView.this.getResources().getColor(R.color._xpopup_dark_color));
                }
                // tv_text is centered in every item layout, so a custom item layout must also
                // contain tv_text.
                TextView chkView = (TextView) holder.findView(R.id.tv_text);
                chkView.setGravity(Gravity.CENTER);
            }
        };
        adapter.itemClickListener = new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (selectionListener != null) {
                    // value is the option itself when it is an Integer, and the position
                    // otherwise; e.g. options[1] holding string id X gives onSelect(1, X).
                    int value = position;
                    Object option = PageSaveListPopupView.this.options[position];
                    if (option instanceof Integer) {
                        value = (Integer) option;
                    }

                    selectionListener.onSelect(position, value);
                }

                if (PageSaveListPopupView.this.popupInfo.autoOpenSoftInput)
                    PageSaveListPopupView.this.dismiss();
            }
        };
        this.recyclerView.setAdapter(adapter);
        this.applyTheme();
    }

    @Override
    public final void applyDarkTheme() {
        super.applyDarkTheme();
        ((VerticalRecyclerView) this.recyclerView).setupDivider(true);
        titleView.setTextColor(getResources().getColor(R.color._xpopup_white_color));
    }

    @Override
    public final void applyLightTheme() {
        super.applyLightTheme();
        ((VerticalRecyclerView) this.recyclerView).setupDivider(false);
        titleView.setTextColor(getResources().getColor(R.color._xpopup_dark_color));
    }


    @Override
    public int getMaxWidth() {
        // Same width rule as the activity list: a non-zero offsetX is the limit, 0 uses the
        // parent's limit, and no popupInfo gives 0.
        return this.popupInfo == null ? 0 : (this.popupInfo.offsetX == 0 ? super.getMaxWidth() : this.popupInfo.offsetX);
    }

    public String getFullFilePathForMHT() {
        return buildFullFilePath(".mht");
    }

    public String getFullFilePathForPNG() {
        return buildFullFilePath(".png");
    }

    /**
     * An empty field falls back to FileUtils.generateDefaultName(null). The extension is appended
     * first, e.g. "page" becomes "page.mht", and the result goes through uniqueDownloadFileName
     * twice. The returned path is getDownloadDir() followed directly by that name; no separator is
     * added here.
     */
    public final String buildFullFilePath(String ext) {
        String text = EditTextUtils.getText(fileNameEdit);

        if (StringUtils.isEmpty(text)) {
            text = FileUtils.generateDefaultName(null);
        }
        text = FileUtils.uniqueDownloadFileName(text + ext);
        String path = FileUtils.uniqueDownloadFileName(text);
        return FileUtils.getDownloadDir() + path;
    }
}
