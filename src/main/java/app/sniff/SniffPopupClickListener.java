/*
 * One click-handler class serves two views of the sniff multi-select popup, chosen by mode. Mode 0
 * switches the popup to another tab and refreshes its list, tab styling, buttons and tip. Any
 * other mode opens a small list, anchored to a row's button, that offers to copy or view the
 * resource's address.
 */
package app.sniff;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.popup.PopupInfo;

import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.dahai.browser.R;

public final class SniffPopupClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Owner, value and extra are cast according to mode: popup, tab key and tab view for mode 0;
     * row holder, anchor button and resource otherwise.
     */
    public final Object owner;
    public final Object value;
    public final Object extra;

    public SniffPopupClickListener(Object owner, Object value, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                SniffMultiSelectPopup popup = (SniffMultiSelectPopup) owner;
                String tabKey = (String) value;
                LinearLayout tabView = (LinearLayout) extra;
                // The tab must be set before refreshVisibleItems so that the rebuilt visible list
                // and the adapter refresh reflect the new tab.
                popup.currentTab = tabKey;
                popup.refreshVisibleItems();
                popup.adapter.notifyDataSetChanged();
                popup.updateTabStyles(tabView);
                popup.updateButtons();
                popup.updateTipText();
                break;
            }

            default: {
                SniffMultiSelectPopup.SniffPopupHolder itemAdapter = (SniffMultiSelectPopup.SniffPopupHolder) owner;
                ImageButton button = (ImageButton) value;
                SniffResource resource = (SniffResource) extra;

                SniffMultiSelectPopup popup = itemAdapter.popup;
                String[] items = new String[] {
                        popup.getContext().getString(R.string.sniff_copy_address),
                        popup.getContext().getString(R.string.sniff_view_address)
                };
                Context context = popup.getContext();
                PopupInfo popupInfo = new PopupInfo();
                // The attached list is shown without a shadow background and is positioned against
                // the tapped button.
                Boolean noShadow = Boolean.FALSE;
                popupInfo.hasShadowBg = noShadow;
                popupInfo.targetView = button;
                // Selections from the list go to this listener, which holds the popup and this
                // row's resource.
                SniffSelectListener listener = new SniffSelectListener(popup, resource);
                AttachListPopupView listPopup = new AttachListPopupView(context, 0, 0);
                listPopup.items = items;
                listPopup.icons = null;
                listPopup.gravity = 17;
                listPopup.selectListener = listener;
                listPopup.checkedPosition = -1;
                listPopup.selectable = true;
                listPopup.iconClickCallback = null;
                listPopup.popupInfo = popupInfo;
                listPopup.show();
                break;
            }
        }
    }
}
