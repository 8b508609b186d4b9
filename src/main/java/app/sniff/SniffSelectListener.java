/*
 * Handles a choice from a found item's menu: index 0 copies the item's URL to the clipboard, and
 * any other index opens a popup view showing that URL.
 */
package app.sniff;

import android.content.Context;

import app.files.ToastUtils;

import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.alvaza.browser.sniff.SniffUrlViewPopupView;

import app.popup.PopupInfo;
import app.popup.anim.SelectListener;

public final class SniffSelectListener implements SelectListener {
    public final SniffMultiSelectPopup popup;
    public final SniffResource item;

    public SniffSelectListener(SniffMultiSelectPopup popup, SniffResource item) {
        this.popup = popup;
        this.item = item;
    }

    @Override
    public final void onSelect(int index, int resId) {
        if (index == 0) {
            ToastUtils.copyToClipboard(item.url);
            return;
        }
        Context context = popup.getContext();
        SniffResource item = this.item;
        PopupInfo info = new PopupInfo();
        // The URL view gets this new PopupInfo, with no shadow background, before it is shown.
        info.hasShadowBg = false;
        SniffUrlViewPopupView view = new SniffUrlViewPopupView(context, item.url);
        view.popupInfo = info;
        view.show();
    }
}
