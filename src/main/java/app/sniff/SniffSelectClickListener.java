/*
 * Handles the multi-select popup's select-all and download buttons, chosen by mode. Selections are
 * tracked as URLs in the popup's selectedKeys, and only the currently visible items are
 * considered. Mode 0 toggles them; any other mode counts the selected visible items and, if there
 * are any, shows a confirmation dialog.
 */
package app.sniff;

import android.content.Context;
import android.view.View;

import app.popup.PopupInfo;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.alvaza.browser.sniff.SniffPopup_ConfirmListener;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class SniffSelectClickListener implements View.OnClickListener {
    public final int mode;
    public final SniffMultiSelectPopup popup;

    public SniffSelectClickListener(SniffMultiSelectPopup popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                SniffMultiSelectPopup popup = this.popup;
                // When every visible item is already selected, their URLs are removed; selections
                // of items not currently visible stay untouched.
                if (popup.isAllSelected()) {
                    Set selectedKeys = popup.selectedKeys;
                    ArrayList visibleItems = popup.visibleItems;
                    ArrayList keys = new ArrayList();
                    for (Iterator iterator = visibleItems.iterator(); iterator.hasNext(); ) {
                        keys.add(((SniffResource) iterator.next()).url);
                    }
                    selectedKeys.removeAll(keys);
                } else {
                    Set selectedKeys2 = popup.selectedKeys;
                    ArrayList visibleItems2 = popup.visibleItems;
                    ArrayList keys2 = new ArrayList();
                    for (Iterator iterator2 = visibleItems2.iterator(); iterator2.hasNext(); ) {
                        keys2.add(((SniffResource) iterator2.next()).url);
                    }
                    // Otherwise all visible URLs are added; the set ignores those already present.
                    selectedKeys2.addAll(keys2);
                }
                // The adapter is refreshed so rows show the new selection, and then the buttons
                // are updated.
                popup.adapter.notifyDataSetChanged();
                popup.updateButtons();
                break;
            }

            default: {
                SniffMultiSelectPopup popup = this.popup;
                int count = 0;
                // Counts only items in the current visible list, so selected URLs outside it are
                // not counted.
                for (SniffResource resource : popup.visibleItems) {
                    if (popup.selectedKeys.contains(resource.url)) {
                        count++;
                    }
                }
                // With nothing selected the click does nothing; otherwise the count is formatted
                // into the dialog text.
                if (count > 0) {
                    Context context = popup.getContext();
                    PopupInfo popupInfo = new PopupInfo();
                    String title = popup.getContext().getString(R.string.sniff_download_confirm_title);
                    String content = popup.getContext().getString(R.string.sniff_download_confirm_content, count);
                    SniffPopup_ConfirmListener listener =
                            new SniffPopup_ConfirmListener(popup);
                    ConfirmPopupView confirmPopup = new ConfirmPopupView(context, 0);
                    confirmPopup.setTitleContent(title, content, null);
                    confirmPopup.cancelText = null;
                    confirmPopup.confirmText = null;
                    confirmPopup.cancelListener = null;
                    // Only the confirm action has a listener; cancel text, confirm text and cancel
                    // listener are left null.
                    confirmPopup.confirmListener = listener;
                    confirmPopup.hideCancel = false;
                    confirmPopup.popupInfo = popupInfo;
                    confirmPopup.show();
                }
                break;
            }
        }
    }
}
