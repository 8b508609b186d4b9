/*
 * Checked-change listener over a ScreenNavSettingPopup. Kind 0 only stores navPopRight. Any other
 * kind stores bgUnify and then updates the background color controls from screenNavBgColor.
 */
package app.screen;

import android.widget.CompoundButton;

import com.alvaza.browser.screen.ScreenNavSettingPopup;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ScreenNavSettingPopup popup;

    public ToggleCheckListener(ScreenNavSettingPopup screenNavSettingPopup, int i) {
        this.kind = i;
        this.popup = screenNavSettingPopup;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                this.popup.navPopRight = isChecked;
                return;
            default:
                ScreenNavSettingPopup screenNavSettingPopup = this.popup;
                // Assigned before updateBgColorViews, so that call runs with the new unify state
                // already in place.
                screenNavSettingPopup.bgUnify = isChecked;
                screenNavSettingPopup.updateBgColorViews(screenNavSettingPopup.screenNavBgColor);
                return;
        }
    }
}
