/*
 * Shared checked-change listener whose kind chooses both the action and the type the untyped
 * target is cast to. Kinds 0 to 2 expect a ScreenNavSettingPopup, and any other kind expects a
 * WallpaperSettingsActivity. A mismatched pairing throws ClassCastException only when the switch
 * actually changes.
 */
package app.screen;

import android.widget.CompoundButton;

import com.alvaza.browser.screen.ScreenNavSettingPopup;
import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

public final class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public SettingCheckListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                ScreenNavSettingPopup screenNavSettingPopup = (ScreenNavSettingPopup) this.target;
                int defaultIndex = ScreenNavSettingPopup.UNSET_INDEX;
                // Kind 0 updates the selected item's flip flag, then refreshes only that item.
                screenNavSettingPopup.setSelectedIconFlipHorizontal(isChecked);
                screenNavSettingPopup.refreshSelectedItem();
                return;
            case 1:
                ScreenNavSettingPopup screenNavSettingPopup2 = (ScreenNavSettingPopup) this.target;
                // Kind 1 stores the flag, then rebinds every row.
                screenNavSettingPopup2.disableIcon = isChecked;
                screenNavSettingPopup2.adapter.notifyDataSetChanged();
                return;
            case 2:
                ScreenNavSettingPopup screenNavSettingPopup3 = (ScreenNavSettingPopup) this.target;
                // Kind 2 stores the flag and updates the font color controls with the current
                // fontColor. It then rebinds so the rows switch between automatic and fixed text
                // color.
                screenNavSettingPopup3.fontColorAuto = isChecked;
                screenNavSettingPopup3.updateFontColorViews(screenNavSettingPopup3.fontColor, isChecked, false);
                screenNavSettingPopup3.adapter.notifyDataSetChanged();
                return;
            default:
                WallpaperSettingsActivity wallpaperSettingsActivity = (WallpaperSettingsActivity) this.target;
                // The state flag is set before updateSectionVisibility runs, so the visibility
                // update sees the new value.
                wallpaperSettingsActivity.state.active = isChecked;
                wallpaperSettingsActivity.updateSectionVisibility();
                return;
        }
    }
}
