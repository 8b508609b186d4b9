/*
 * Checked-change listener over a ScreenNavSettingPopup, where the kind fixed at construction
 * chooses which setting the switch drives.
 */
package app.screen;

import android.widget.CompoundButton;

import com.alvaza.browser.screen.ScreenNavSettingPopup;

public final class IconCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ScreenNavSettingPopup popup;

    public IconCheckListener(ScreenNavSettingPopup screenNavSettingPopup, int i) {
        this.kind = i;
        this.popup = screenNavSettingPopup;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Kind 0 sets the selected item's circle flag and then refreshes only that item. Any other
        // kind, such as 1 or 7, stores the state in disableText and rebinds every row through the
        // adapter.
        switch (this.kind) {
            case 0:
                ScreenNavSettingPopup screenNavSettingPopup = this.popup;
                int defaultIndex = ScreenNavSettingPopup.UNSET_INDEX;
                screenNavSettingPopup.setSelectedIconCircle(isChecked);
                screenNavSettingPopup.refreshSelectedItem();
                return;
            default:
                ScreenNavSettingPopup screenNavSettingPopup2 = this.popup;
                screenNavSettingPopup2.disableText = isChecked;
                screenNavSettingPopup2.adapter.notifyDataSetChanged();
                return;
        }
    }
}
