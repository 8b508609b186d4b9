/*
 * A centered popup for editing screen-navigation settings and per-screen items. The constructor
 * loads every setting from the launcher's SharedPreferences into public fields and builds the
 * adapter. onCreate then finds the views, binds listeners that write edits into those fields or
 * into the selected ScreenItem, and calls updateAllViews to paint the loaded state. Because the
 * view fields stay null until onCreate, each update method checks for null first and does nothing
 * before then. Confirm writes every field back to preferences, serializes adapter.items, and
 * dismisses. Cancel only dismisses, so item edits already made in memory stay but nothing is
 * written to preferences.
 */
package com.alvaza.browser.screen;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.n_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.popup.anim.PopupAnimation;

import app.color.ColorPalette;
import app.color.ColorSwatch;
import color.EditTextUtils;

import com.android.launcher3.e_2;
import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.colorpicker.ColorPanelView;
import com.alvaza.browser.common.colorpicker.ColorPickerDialog;
import com.alvaza.browser.common.icon.IconPopupView;
import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.util2.Clock2;

import app.constants.ConstantHolder;

import java.util.ArrayList;
import java.util.List;

import listener.IconCropClickListener;

import app.popup.PopupInfo;

import app.screen.IconCheckListener;
import app.screen.ScreenItem;
import screennav.ScreenNavAdapter;
import app.screen.ScreenNavCheckListener;
import app.screen.ScreenNavDismissListener;
import app.screen.SettingCheckListener;
import app.screen.ToggleCheckListener;

import app.files.ViewUtils;

public class ScreenNavSettingPopup extends CenterPopupView {

    /**
     * Index that getSelected falls back to when the stored selection is out of range. It is also
     * used, with offsets of 1 and 2, as the number handed to several check listeners.
     */
    public static final int UNSET_INDEX = 0;
    /**
     * Holds the editable screen list (items) and the current selection (selectedIndex). On
     * confirm, its items are saved under "screenList".
     */
    public ScreenNavAdapter adapter;
    public RecyclerView settingRecyclerView;
    /**
     * These initial values are replaced in the constructor by stored values, and each getBoolean
     * there uses the same value as its default.
     */
    public boolean navPopLeft = true, navPopRight = false, navPopOnweb = true, disableIcon = true, disableText = true;
    public int fontSize = 11;
    /**
     * Replaced in the constructor. The same number is passed to parseOrDefault as the fallback.
     */
    public ColorSwatch fontColor = ColorPalette.findByHex(-914432);
    /**
     * The constructor reads this key with a default of false, so on first use the field ends up
     * false even though it starts true here.
     */
    public boolean fontColorAuto = true;
    public int iconSize = 11;
    public ColorSwatch iconColor = ColorPalette.findByHex(-914432);
    public boolean bgUnify = true;
    public boolean deskBg = true;
    public ColorSwatch screenNavBgColor = ColorPalette.findByHex(-1);
    public ColorSwatch selectedBorderColor = ColorPalette.findByHex(-914432);
    public ColorPanelView iconColorView, bgColorView, fontColorView, borderColorView;
    /**
     * At most one picker is kept; showColorPicker dismisses any open one before creating its
     * replacement.
     */
    public ColorPickerDialog colorPickerDialog;
    public TextView iconColorText, iconColorName, iconPresetText, iconColorPick, fontColorName, fontColorText, fontColorPick, fontSizeText, iconSizeText;
    public TextView bgColorText, bgColorName, bgColorPick;
    public TextView borderColorText, borderColorName, borderColorPick;
    public SeekBar fontSizeSeekBar, iconSizeSeekBar;
    public EditText screenNameInput;
    public SharedPreferences preferences;
    public IconPopupView iconPopupView;
    /**
     * A single editor, created with the preferences and reused by the confirm button for every put
     * and the final apply.
     */
    public SharedPreferences.Editor preferencesEditor;
    public CheckBox iconCircleCheck, flipHorizontalCheck;
    public LinearLayout listLayout;

    @SuppressLint("ResourceType")
    public ScreenNavSettingPopup(Launcher activity, ArrayList<ScreenItem> mList) {
        super(activity);
        preferences = LauncherFlags.getPrefs();
        preferencesEditor = preferences.edit();
        navPopLeft = preferences.getBoolean("screenNavPopLeft", true);
        navPopRight = preferences.getBoolean("screenNavPopRight", false);
        navPopOnweb = preferences.getBoolean("screenNavPopOnweb", true);
        disableIcon = preferences.getBoolean("screenNavDisIcon", true);
        disableText = preferences.getBoolean("screenNavDisTxt", true);

        // Default here is false, not the field initializer's true.
        fontColorAuto = preferences.getBoolean("fontColorAuto", false);
        fontSize = preferences.getInt("fontSize", 11);
        fontColor = ColorSwatch.parseOrDefault(-914432, preferences.getString("fontColor", null));

        iconSize = preferences.getInt("iconSize", 11);
        iconColor = ColorSwatch.parseOrDefault(-914432, preferences.getString("iconColor", null));

        deskBg = preferences.getBoolean("isScreenNavDeskBg", true);
        bgUnify = preferences.getBoolean("isScreenNavBgUnify", true);
        screenNavBgColor = ColorSwatch.parseOrDefault(-1, preferences.getString("screenNavBgColor", null));
        selectedBorderColor = ColorSwatch.parseOrDefault(-914432, preferences.getString("selectedBorderColor", null));
        // Created once per popup. onCreate attaches it to the RecyclerView and setData later
        // replaces its contents.
        adapter = new ScreenNavAdapter(this, mList);
    }

    /**
     * Static and given the popup explicitly. It locks this popup so taps meant for the picker do
     * not close it, forces every palette swatch to be opaque, replaces any open picker, and shows
     * a new one seeded with color. The new picker reports its choice through listener.
     */
    public static void showColorPicker(ScreenNavSettingPopup thiz, ColorSwatch color, EditTextUtils listener) {
        // disable dismissal and soft input handling on this popup while picking a color
        if (thiz.popupInfo != null) {
            thiz.popupInfo.dismissOnBackPressed = false;
            thiz.popupInfo.dismissOnTouchOutside = false;
            thiz.popupInfo.autoOpenSoftInput = false;
        }
        // Rewrites the alpha of the shared palette swatches in place while keeping their RGB, e.g.
        // 0x80FF0000 becomes 0xFFFF0000. Every later user of ColorPalette.colors sees the opaque
        // values.
        if (ColorPalette.colors != null) {
            for (ColorSwatch colorSwatch : ColorPalette.colors) {
                int hex = colorSwatch.hex;
                colorSwatch.hex = Color.argb(0xff, Color.red(hex), Color.green(hex), Color.blue(hex));
            }
        }

        // Dismisses a still-open picker so two pickers are never stacked.
        if (thiz.colorPickerDialog != null && !thiz.colorPickerDialog.isDismiss()) {
            thiz.colorPickerDialog.dismiss();
        }
        thiz.colorPickerDialog = new ColorPickerDialog(thiz.getContext());
        // The picker is configured before it is shown: type 0, alpha slider enabled, initial
        // color, and callback.
        thiz.colorPickerDialog.dialogType = 0;
        thiz.colorPickerDialog.showAlphaSlider = true;
        thiz.colorPickerDialog.color = color;
        thiz.colorPickerDialog.setColorPickerDialogListener(listener);

        ConstantHolder<Launcher> launcherHolder = Launcher.instanceHolder;
        PopupInfo info = new PopupInfo();
        info.isTouchThrough = true;
        info.hasShadowBg = Boolean.FALSE;
        // Offsets are given in dp and converted to pixels, so the placement scales with screen
        // density.
        info.offsetY = ViewUtils.dpToPx(600.0F);
        info.offsetX = ViewUtils.dpToPx(500.0F);
        info.popupPosition = PopupAnimation.ScaleAlphaFromCenter; //使用闪出的动画，动画类型为缩放+透明
        info.isLightStatusBar = Boolean.FALSE;
        info.animator = new ScreenNavDismissListener();
        thiz.colorPickerDialog.popupInfo = info;
        // Shifts the picker up by 200 pixels from the position it would otherwise take.
        thiz.colorPickerDialog.setTranslationY(-200.0F);
        thiz.colorPickerDialog.show();
    }

    /**
     * Returns the item at adapter.selectedIndex, or null when there is no adapter or n_2.F reports
     * the items. An out-of-range index is written back as 0 before the lookup: for example,
     * selectedIndex 5 with 3 items becomes 0 and the first item is returned. Calling this
     * therefore can change the selection.
     */
    public ScreenItem getSelected() {
        if (adapter == null) return null;
        final ArrayList<ScreenItem> items = adapter.items;
        if (n_2.F(items)) return null;
        if (adapter.selectedIndex < 0 || adapter.selectedIndex >= items.size()) {
            adapter.selectedIndex = UNSET_INDEX;
        }
        return items.get(adapter.selectedIndex);
    }

    /**
     * Returns false when nothing is selected.
     */
    public boolean getSelectedIconCircle() {
        final ScreenItem selected = getSelected();
        if (selected != null) {
            return selected.iconCircle;
        }
        return false;
    }

    /**
     * Changes only the selected item's flag and does nothing without a selection. It does not
     * redraw the row; refreshSelectedItem or refresh does that.
     */
    public void setSelectedIconCircle(boolean isIconCircle) {
        final ScreenItem selected = getSelected();
        if (selected != null) {
            selected.iconCircle = isIconCircle;
        }
    }

    /**
     * Returns false when nothing is selected.
     */
    public boolean getSelectedIconFlipHorizontal() {
        final ScreenItem selected = getSelected();
        if (selected != null) {
            return selected.iconFlipHorizontal;
        }
        return false;
    }

    /**
     * Same rules as setSelectedIconCircle: no effect without a selection, and no redraw.
     */
    public void setSelectedIconFlipHorizontal(boolean isIconFlipHorizontal) {
        final ScreenItem selected = getSelected();
        if (selected != null) {
            selected.iconFlipHorizontal = isIconFlipHorizontal;
        }
    }

    /**
     * Redraws only the selected row, using adapter.selectedIndex as it currently stands.
     */
    public final void refreshSelectedItem() {
        if (adapter == null) return;
        adapter.notifyItemChanged(adapter.selectedIndex);
    }

    /**
     * With auto set, it hides the four font-color views and returns without storing the swatch.
     * Otherwise it shows them and stores the swatch in fontColor. Painting happens only while the
     * fontColorAuto field is false, so the field, not the argument, decides whether the panel is
     * repainted. updateAdapter is false when updateAllViews calls this, because later steps there
     * already redraw the list.
     */
    public final void updateFontColorViews(ColorSwatch colorSwatch, boolean auto, boolean updateAdapter) {
        if (fontColorView == null) return;
        fontColorView.setVisibility(auto ? View.GONE : View.VISIBLE);
        fontColorText.setVisibility(auto ? View.GONE : View.VISIBLE);
        fontColorName.setVisibility(auto ? View.GONE : View.VISIBLE);
        fontColorPick.setVisibility(auto ? View.GONE : View.VISIBLE);

        // A null swatch leaves fontColor unchanged, so the confirm button never calls toString on
        // null through this path.
        if (auto || colorSwatch == null) return;
        fontColor = colorSwatch;
        if (fontColorView == null || fontColorAuto) return;
        fontColorView.setColor(colorSwatch);
        fontColorText.setText(colorSwatch.toHexString());
        ViewUtils.setTextColorForBackground(fontColorText, colorSwatch.hex);
        fontColorName.setText(colorSwatch.name);
        ViewUtils.setTextColorForBackground(fontColorName, colorSwatch.hex);
        if (updateAdapter) adapter.notifyDataSetChanged();
    }

    /**
     * Before onCreate it does nothing. After that, it always syncs the flip box with the selected
     * item and redraws the list, even when colorSwatch is null, so it also serves as a refresh
     * after the selection changes. It stores and paints the color only when one is given.
     */
    public final void updateIconColorViews(ColorSwatch colorSwatch) {
        if (iconColorView == null) return;
        flipHorizontalCheck.setChecked(getSelectedIconFlipHorizontal());
        adapter.notifyDataSetChanged();
        if (colorSwatch == null) return;
        iconColor = colorSwatch;
        iconColorView.setColor(colorSwatch);
        iconColorText.setText(colorSwatch.toHexString());
        ViewUtils.setTextColorForBackground(iconColorText, colorSwatch.hex);
        iconColorName.setText(colorSwatch.name);
        ViewUtils.setTextColorForBackground(iconColorName, colorSwatch.hex);
    }

    /**
     * With bgUnify off, the argument is replaced by the selected item's own bgColor, so the panel
     * shows that screen's color. For example, after a pick the new swatch has already been stored
     * in selected.bgColor by setBgColorDetail, so the same color appears.
     */
    public final void updateBgColorViews(ColorSwatch colorSwatch) {
        if (bgColorView == null || colorSwatch == null) {
            return;
        }
        if (!bgUnify) {
            ScreenItem selected = getSelected();
            if (selected != null) {
                colorSwatch = selected.bgColor;
            }
        }
        bgColorView.setColor(colorSwatch);
        bgColorText.setText(colorSwatch.toHexString());
        ViewUtils.setTextColorForBackground(bgColorText, colorSwatch.hex);
        bgColorName.setText(colorSwatch.name);
        ViewUtils.setTextColorForBackground(bgColorName, colorSwatch.hex);

        // update nav bg color
        listLayout.setBackgroundColor(bgUnify ? colorSwatch.hex : Color.WHITE);
        // The list behind the rows takes the shared color only when unified and is white
        // otherwise. The redraw lets each row pick up the current colors.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        listLayout = (LinearLayout) findViewById(R.id.screen_nav_list_layout);
        settingRecyclerView = (RecyclerView) findViewById(R.id.screen_nav_setting_recyclerView);
        settingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        settingRecyclerView.setAdapter(adapter);
        ImageView addBtn = (ImageView) findViewById(R.id.screen_add_btn);
        // The add button only shows a tip toast and adds no screen.
        addBtn.setOnClickListener(new AddButtonClickListener());

        screenNameInput = (EditText) findViewById(R.id.screen_name_input);
        screenNameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            // Writes the typed text into the selected item and redraws its row. setText in
            // updateAllViews also triggers this, rewriting the same name.
            public void afterTextChanged(Editable editable) {
                ScreenItem selected = getSelected();
                if (selected != null) {
                    selected.name = editable.toString();
                }
                refreshSelectedItem();
            }
        });

        // left
        CheckBox popLeftCheck = (CheckBox) findViewById(R.id.screen_nav_pop_left);
        popLeftCheck.setChecked(navPopLeft);
        // Each box gets a listener class plus a number, and the same classes recur below with
        // other numbers (ScreenNavCheckListener with 0, 1 and 2; ToggleCheckListener with 0 and
        // 1). The class and number together tie a box to its setting.
        popLeftCheck.setOnCheckedChangeListener(new ScreenNavCheckListener(this, UNSET_INDEX));
        CheckBox popRightCheck = (CheckBox) findViewById(R.id.screen_nav_pop_right);
        popRightCheck.setChecked(navPopRight);
        popRightCheck.setOnCheckedChangeListener(new ToggleCheckListener(this, UNSET_INDEX));

        CheckBox popOnwebCheck = (CheckBox) findViewById(R.id.screen_nav_pop_onweb);
        popOnwebCheck.setChecked(navPopOnweb);
        popOnwebCheck.setOnCheckedChangeListener(new ScreenNavCheckListener(this, 1));
        CheckBox disableIconCheck = (CheckBox) findViewById(R.id.screen_nav_dis_icon);
        disableIconCheck.setChecked(disableIcon);
        // UNSET_INDEX + 1 is simply the number 1 here; it is not a screen index.
        disableIconCheck.setOnCheckedChangeListener(new SettingCheckListener(UNSET_INDEX + 1, this));
        CheckBox disableTextCheck = (CheckBox) findViewById(R.id.screen_nav_dis_txt);
        disableTextCheck.setChecked(disableText);
        disableTextCheck.setOnCheckedChangeListener(new IconCheckListener(this, UNSET_INDEX + 1));


        // 2. 背景
        // 2.1 是否指定色
        CheckBox bgUnifyCheck = (CheckBox) findViewById(R.id.screen_nav_bg_unify);
        bgUnifyCheck.setChecked(bgUnify);
        bgUnifyCheck.setOnCheckedChangeListener(new ToggleCheckListener(this, UNSET_INDEX + 1));

        // 是否壁纸/桌面底色
        CheckBox switchDeskBg = (CheckBox) findViewById(R.id.screen_nav_desk_bg);
        switchDeskBg.setChecked(deskBg);
        switchDeskBg.setOnCheckedChangeListener(new ScreenNavCheckListener(this, 1 + 1));

        // 2.2 指定底色
        bgColorView = (ColorPanelView) findViewById(R.id.bg_color_view);
        bgColorText = (TextView) findViewById(R.id.bg_color_text);
        bgColorName = (TextView) findViewById(R.id.bg_color_name);
        bgColorPick = (TextView) findViewById(R.id.bg_color_pick);

        // The picker always starts from the shared screenNavBgColor. setBgColorDetail then decides
        // whether the pick goes to that field or to the selected item.
        final View.OnClickListener bgOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(ScreenNavSettingPopup.this, screenNavBgColor, new EditTextUtils() {
                    @Override
                    public void onColorSelected(ColorSwatch color) {
                        setBgColorDetail(color);
                    }
                });
            }
        };
        bgColorView.setOnClickListener(bgOnclickListener);
        bgColorText.setOnClickListener(bgOnclickListener);
        bgColorName.setOnClickListener(bgOnclickListener);
        bgColorPick.setOnClickListener(bgOnclickListener);

        // 2.3 是否指定单图标选中色
        LinearLayout borderLayout = (LinearLayout) findViewById(R.id.selected_border_corlor_custom_layout);
        borderColorView = (ColorPanelView) findViewById(R.id.selected_border_color_view);
        borderColorText = (TextView) findViewById(R.id.selected_border_color_text);
        borderColorName = (TextView) findViewById(R.id.selected_border_color_name);
        // Called before borderColorPick is found. This works because setBorderColorDetail never
        // touches that view, and the adapter it redraws already exists.
        setBorderColorDetail(selectedBorderColor);
        borderColorPick = (TextView) findViewById(R.id.selected_border_color_pick);

        final View.OnClickListener borderOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(ScreenNavSettingPopup.this, selectedBorderColor, new EditTextUtils() {
                    @Override
                    public void onColorSelected(ColorSwatch color) {
                        setBorderColorDetail(color);
                    }
                });
            }
        };
        borderColorView.setOnClickListener(borderOnclickListener);
        borderColorText.setOnClickListener(borderOnclickListener);
        borderColorName.setOnClickListener(borderOnclickListener);
        borderColorPick.setOnClickListener(borderOnclickListener);

        // 3 字体样式（局部）
        // 3.1 字号大小
        fontSizeText = (TextView) findViewById(R.id.font_size_text);
        fontSizeSeekBar = (SeekBar) findViewById(R.id.font_size_seekbar);
        // The progress is stored directly as fontSize, and fromUser is not checked. The
        // setProgress call in updateAllViews therefore also runs this and redraws the list.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 监听进度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSizeText.setText(String.valueOf(progress));
                fontSize = progress;
                adapter.notifyDataSetChanged();
            }

            // 当开始滑动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // 当停止滑动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 3.2 指定字体色 自动色/默认色
        fontColorView = (ColorPanelView) findViewById(R.id.font_color_view);
        fontColorText = (TextView) findViewById(R.id.font_color_text);
        fontColorName = (TextView) findViewById(R.id.font_color_name);
        fontColorPick = (TextView) findViewById(R.id.font_color_pick);

        CheckBox autoFontColorCheck = (CheckBox) findViewById(R.id.font_color_auto);
        autoFontColorCheck.setChecked(fontColorAuto);
        // SettingCheckListener is reused here with 2, after 1 for the disable-icon box;
        // flipHorizontalCheck below gets it with 0.
        autoFontColorCheck.setOnCheckedChangeListener(new SettingCheckListener(UNSET_INDEX + 2, this));

        final View.OnClickListener fontColorOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeded with the current fontColor. The callback passes auto = false and asks for
                // a list redraw.
                showColorPicker(ScreenNavSettingPopup.this, fontColor, new EditTextUtils() {
                    @Override
                    public void onColorSelected(ColorSwatch color) {
                        updateFontColorViews(color, false, true);
                    }
                });
            }
        };
        fontColorView.setOnClickListener(fontColorOnclickListener);
        fontColorText.setOnClickListener(fontColorOnclickListener);
        fontColorName.setOnClickListener(fontColorOnclickListener);
        fontColorPick.setOnClickListener(fontColorOnclickListener);

        // 4 图标样式
        // 4.1 图标底图
        iconPresetText = (TextView) findViewById(R.id.icon_preset);
        iconPresetText.setOnClickListener(new e_2(8, this));
        TextView iconFromCrop = (TextView) findViewById(R.id.icon_from_crop);
        iconFromCrop.setOnClickListener(new IconCropClickListener(2));
        // The flip and circle boxes reflect the selected item, not a global setting.
        // updateIconColorViews and updateAllViews resync them when the selection changes.
        flipHorizontalCheck = (CheckBox) findViewById(R.id.flip_horizontal);
        flipHorizontalCheck.setChecked(getSelectedIconFlipHorizontal());
        flipHorizontalCheck.setOnCheckedChangeListener(new SettingCheckListener(UNSET_INDEX, this));
        iconCircleCheck = (CheckBox) findViewById(R.id.icon_circle);
        iconCircleCheck.setChecked(getSelectedIconCircle());
        iconCircleCheck.setOnCheckedChangeListener(new IconCheckListener(this, UNSET_INDEX));

        // 4.2 icon大小
        iconSizeText = (TextView) findViewById(R.id.icon_size_text);
        iconSizeSeekBar = (SeekBar) findViewById(R.id.icon_size_seekbar);
        // Same pattern as the font seekbar: any progress change, including programmatic ones,
        // becomes iconSize and redraws the list.
        iconSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 监听进度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                iconSizeText.setText(String.valueOf(progress));
                iconSize = progress;
                adapter.notifyDataSetChanged();
            }

            // 当开始滑动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // 当停止滑动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 4.3 指定icon颜色
        iconColorView = (ColorPanelView) findViewById(R.id.icon_color_view);
        iconColorText = (TextView) findViewById(R.id.icon_color_text);
        iconColorName = (TextView) findViewById(R.id.icon_color_name);
        iconColorPick = (TextView) findViewById(R.id.icon_color_pick);

        final View.OnClickListener iconColorOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeded with the current iconColor. updateIconColorViews both stores and paints
                // the chosen swatch.
                showColorPicker(ScreenNavSettingPopup.this, iconColor, new EditTextUtils() {
                    @Override
                    public void onColorSelected(ColorSwatch color) {
                        updateIconColorViews(color);
                    }
                });
            }
        };
        iconColorView.setOnClickListener(iconColorOnclickListener);
        iconColorText.setOnClickListener(iconColorOnclickListener);
        iconColorName.setOnClickListener(iconColorOnclickListener);
        iconColorPick.setOnClickListener(iconColorOnclickListener);

        // 底部按钮
        TextView mConfirm = (TextView) findViewById(R.id.cpv_btn_confirm);
        // Saves every field under the same keys the constructor reads, so the next popup starts
        // from these values. Swatches are written with toString and read back through
        // parseOrDefault. The setters store only non-null swatches, so each toString here has a
        // value.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferencesEditor.putBoolean("screenNavPopLeft", navPopLeft);
                preferencesEditor.putBoolean("screenNavPopRight", navPopRight);
                preferencesEditor.putBoolean("screenNavPopOnweb", navPopOnweb);
                preferencesEditor.putBoolean("screenNavDisIcon", disableIcon);
                preferencesEditor.putBoolean("screenNavDisTxt", disableText);

                preferencesEditor.putBoolean("isScreenNavDeskBg", deskBg);
                preferencesEditor.putBoolean("isScreenNavBgUnify", bgUnify);
                preferencesEditor.putString("screenNavBgColor", screenNavBgColor.toString());
                preferencesEditor.putString("selectedBorderColor", selectedBorderColor.toString());
                preferencesEditor.putString("fontColor", fontColor.toString());
                preferencesEditor.putInt("fontSize", fontSize);
                preferencesEditor.putBoolean("fontColorAuto", fontColorAuto);
                preferencesEditor.putString("iconColor", iconColor.toString());
                preferencesEditor.putInt("iconSize", iconSize);

                // 保存screen配置
                preferencesEditor.putString("screenList", Clock2.jsonToString(adapter.items));

                // apply queues an asynchronous write, so the popup closes without waiting for
                // storage.
                preferencesEditor.apply();
                dismiss();
            }
        });
        TextView mCancel = (TextView) findViewById(R.id.cpv_btn_cancel);
        // Writes nothing to preferences. Changes already made to ScreenItem objects in
        // adapter.items are not undone.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Paints the loaded state. It does nothing if there is no selection.
        updateAllViews();
    }

    /**
     * Does nothing before onCreate or for a null swatch. Otherwise it stores the color, repaints
     * its views, and redraws every row.
     */
    public void setBorderColorDetail(ColorSwatch colorSwatch) {
        if (borderColorView!=null && colorSwatch!=null) {
            selectedBorderColor = colorSwatch;
            borderColorView.setColor(colorSwatch);
            borderColorText.setText(colorSwatch.toHexString());
            ViewUtils.setTextColorForBackground(borderColorText, colorSwatch.hex);
            borderColorName.setText(colorSwatch.name);
            ViewUtils.setTextColorForBackground(borderColorName, colorSwatch.hex);
            // update adapter
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes the pick by bgUnify. When unified, it replaces the shared color; otherwise it sets
     * only the selected screen's bgColor, e.g. picking a color with bgUnify off leaves
     * screenNavBgColor as it was. Then it repaints through updateBgColorViews.
     */
    public void setBgColorDetail(ColorSwatch colorSwatch) {
        if (bgColorView == null || colorSwatch == null) {
            return;
        }
        if (bgUnify) {
            screenNavBgColor = colorSwatch;
        } else {
            ScreenItem selected = getSelected();
            if (selected != null) {
                selected.bgColor = colorSwatch;
            }
        }
        updateBgColorViews(colorSwatch);
    }

    /**
     * Redraws the list for a newly selected screen and shows that screen's options.
     */
    public final void refresh() {
        // Redraws first. updateAllViews then reads the selection through getSelected, which may
        // reset an out-of-range index to 0.
        adapter.notifyDataSetChanged();
        updateAllViews();
    }

    /**
     * Resyncs every control from the fields and the selected item. It does nothing before onCreate
     * (screenNameInput is null) or without a selection.
     */
    public final void updateAllViews() {
        ScreenItem selected = getSelected();
        if (selected == null || screenNameInput == null) return;
        screenNameInput.setText(selected.name);
        fontSizeText.setText(String.valueOf(fontSize));
        // setProgress triggers the seekbar listener, which writes the same value back to fontSize
        // and redraws the list.
        fontSizeSeekBar.setProgress(fontSize);
        updateFontColorViews(fontColor, fontColorAuto, false);
        iconCircleCheck.setChecked(getSelectedIconCircle());
        // The circle option is shown only for screens whose icon came from cropping.
        iconCircleCheck.setVisibility(selected.iconFromCrop ? View.VISIBLE : View.GONE);

        iconSizeText.setText(String.valueOf(iconSize));
        iconSizeSeekBar.setProgress(iconSize);
        updateIconColorViews(iconColor);
        // The panel starts from the shared color when unified, else from the selected item's;
        // updateBgColorViews applies the same rule again.
        updateBgColorViews(bgUnify ? screenNavBgColor : selected.bgColor);
    }

    @Override
    public final void onShow() {
        super.onShow();

    }

    @Override
    public final void onDismiss() {
        super.onDismiss();
    }

    /**
     * Replaces the contents of the existing items list in place rather than swapping the list, and
     * selects the launcher's current workspace page. It does not redraw; refresh does that. A page
     * number beyond the list is later reset to 0 by getSelected, e.g. page 4 with 3 items selects
     * the first item.
     */
    public void setData(List<ScreenItem> list) {
        if (adapter != null) {
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.selectedIndex = Launcher.instance.workspace.getCurrentPage();
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.screen_nav_setting_popup;
    }
}
