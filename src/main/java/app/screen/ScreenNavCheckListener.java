/*
 * Checked-change listener that copies a switch state into one of three ScreenNavSettingPopup
 * boolean fields chosen by kind. Nothing is applied or redrawn here.
 */
package app.screen;

import android.widget.CompoundButton;

import com.alvaza.browser.screen.ScreenNavSettingPopup;

public final class ScreenNavCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ScreenNavSettingPopup popup;

    public ScreenNavCheckListener(ScreenNavSettingPopup screenNavSettingPopup, int i) {
        this.kind = i;
        this.popup = screenNavSettingPopup;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Kinds 0 and 1 each have their own field; every other kind writes deskBg.
        switch (this.kind) {
            case 0:
                this.popup.navPopLeft = isChecked;
                return;
            case 1:
                this.popup.navPopOnweb = isChecked;
                return;
            default:
                this.popup.deskBg = isChecked;
                return;
        }
    }
}
