/*
 * Holds app-wide popup look defaults in static fields, and a nested factory that builds configured
 * popup views. A PopupFactory owns one PopupInfo options object, and every popup it builds is
 * given a reference to that same object. Flags set through setAllFlags, and touch points written
 * by TouchPointListener, therefore reach every popup from that factory, including ones built
 * earlier. lastTouchPoint is a separate static, written by TagTouchListener on each touch-down.
 */
package app.popup.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.web.view.ActivityCenterListPopupView;
import com.dahai.browser.R;

import app.popup.PopupInfo;
import app.popup.anim.IconClickCallback;
import app.popup.anim.SelectListener;

import app.launcher2.MultiPredicate;
import app.launcher2.WidgetItemFilter2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

public final class PopupConfig {
    /**
     * Opaque near-black popup background.
     */
    public static int popupBackgroundColor = Color.parseColor("#121212");
    public static int animationDuration = 300;
    /**
     * Black mask at alpha 0x55, roughly one third opaque.
     */
    public static int maskColor = Color.parseColor("#55000000");
    /**
     * Black shadow at alpha 0x7F, roughly half opaque.
     */
    public static int shadowColor = Color.parseColor("#7F000000");
    /**
     * Stays null until TagTouchListener sees its first down, so readers must handle null.
     */
    public static PointF lastTouchPoint = null;

    public static final class PopupFactory {
        public final PopupInfo options;
        public Context context;
        public PopupFactory(Context context) {
            this.options = new PopupInfo();
            this.context = context;
        }

        /**
         * Rebuilds the activity list in two appending passes: first the items WidgetItemFilter2
         * accepts, then the items MultiPredicate accepts. Each pass filters the whole input on its
         * own, so an item accepted by both appears once per pass.
         */
        public final ActivityCenterListPopupView buildActivityCenterPopup(String sessionName, ArrayList activities) {
            ActivityCenterListPopupView popup = new ActivityCenterListPopupView(this.context);
            popup.titleText = sessionName;
            popup.activities.clear();
            popup.activities.addAll((Collection) activities.stream().filter(new WidgetItemFilter2(1, popup)).collect(Collectors.toList()));
            popup.activities.addAll((Collection) activities.stream().filter(new MultiPredicate(5, popup)).collect(Collectors.toList()));
            RecyclerView recyclerView = popup.recyclerView;
            // The recycler view or its adapter may not exist yet, and in that case no refresh is
            // sent.
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                popup.recyclerView.getAdapter().notifyDataSetChanged();
            }
            // The listener is cleared here, so a caller that needs selection callbacks must set
            // one after this returns.
            popup.selectionListener = null;
            popup.popupInfo = this.options;
            return popup;
        }

        /**
         * Items and icons are stored as given. A checkPosition below 0 means nothing is checked
         * and skips the adapter refresh, while 0 or more refreshes only if the adapter already
         * exists.
         */
        public final AttachListPopupView buildAttachListPopup(Object[] items, int[] iconResIds, int checkPosition, boolean selectable, SelectListener onSelectListener, IconClickCallback iconClickCallback2, int layoutId) {
            AttachListPopupView attachListPopup = new AttachListPopupView(this.context, R.layout.list_popup_attach_impl, layoutId);
            attachListPopup.items = items;
            attachListPopup.icons = iconResIds;
            attachListPopup.gravity = Gravity.CENTER;
            attachListPopup.selectListener = onSelectListener;
            attachListPopup.checkedPosition = checkPosition;
            if (checkPosition >= 0 && attachListPopup.recyclerView != null && attachListPopup.recyclerView.getAdapter() != null) {
                attachListPopup.recyclerView.getAdapter().notifyDataSetChanged();
            }
            attachListPopup.selectable = selectable;
            attachListPopup.iconClickCallback = iconClickCallback2;
            attachListPopup.popupInfo = this.options;
            return attachListPopup;
        }

        public final ConfirmPopupView buildConfirmPopup(String content, int i) {
            ConfirmPopupView confirmPopupView = new ConfirmPopupView(this.context, i);
            // Only the content is set, with null passed for the other two arguments. Texts and
            // listeners are then cleared, so a confirm click has no listener until the caller
            // assigns one.
            confirmPopupView.setTitleContent(content, null, null);
            confirmPopupView.cancelText = null;
            confirmPopupView.confirmText = null;
            confirmPopupView.confirmListener = null;
            confirmPopupView.cancelListener = null;
            confirmPopupView.hideCancel = false;
            confirmPopupView.popupInfo = this.options;
            return confirmPopupView;
        }

        /**
         * One value drives all three flags on the shared options object, so every popup built by
         * this factory sees the change.
         */
        public final void setAllFlags(Boolean bool) {
            PopupInfo popupInfo = this.options;
            popupInfo.dismissOnBackPressed = bool;
            popupInfo.dismissOnTouchOutside = bool;
            popupInfo.autoOpenSoftInput = bool;
        }
    }
}
