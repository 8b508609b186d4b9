/*
 * One click listener class serves several popups and screens: the integer type picks a branch, and
 * target is cast to the class that branch expects. Type 0 runs a popup's action and then dismisses
 * it. Type 1 adds typed text to the shared sniff blacklist, 2 confirms a multi-selection, 3 resets
 * a wallpaper transform, and every other value finishes the wallpaper settings activity. A type
 * paired with a target of the wrong class fails with ClassCastException on click, not at
 * construction.
 */
package app.popup.style;

import android.app.Activity;
import android.view.View;

import com.alvaza.browser.common.popup.CustomAttachPopup;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sniff.SniffBlackListPopupView;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;
import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

import util.EditTextUtils;

public final class PopupClickListener implements View.OnClickListener {
    /**
     * Branch selector. Values 0 to 3 have their own case, and anything else, negatives included,
     * falls to the default branch.
     */
    public final int type;
    public final Object target;
    public PopupClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                CustomAttachPopup popup = (CustomAttachPopup) target;
                popup.action.run();
                popup.dismiss();
                break;
            case 1:
                SniffBlackListPopupView popup2 = (SniffBlackListPopupView) target;
                String text = EditTextUtils.getText(popup2.input);
                // Empty input is ignored. Otherwise the text is added, the adapter is reloaded
                // from the shared list, and the field is cleared for the next entry.
                if (!text.isEmpty()) {
                    Launcher.sniffBlackList.addOne(text);
                    popup2.adapter.setData(Launcher.sniffBlackList);
                    popup2.input.setText("");
                }
                break;
            case 2:
                SniffMultiSelectPopup popup3 = (SniffMultiSelectPopup) target;
                String[] tabs = SniffMultiSelectPopup.TABS;
                popup3.confirmSelection();
                break;
            case 3:
                CustomWallpaperActivity activity = (CustomWallpaperActivity) target;
                int defaultFlag = CustomWallpaperActivity.DEFAULT_FLAG;
                activity.resetTransform();
                break;
            default:
                // Reached for every type outside 0 to 3, so such listeners must carry a
                // WallpaperSettingsActivity target.
                Activity activity2 = (WallpaperSettingsActivity) target;
                int settingsFlag = WallpaperSettingsActivity.ZERO;
                activity2.finish();
                break;
        }
    }
}
