/*
 * Wraps an Android PopupWindow together with its content view, size and owning activity, and is
 * created through the nested PopupWindowBuilder. build inflates layoutRes when no view was set,
 * creates the window, measures a wrap-content size back into width and height, and applies one of
 * two touch styles. show and dismiss do nothing until build has created the window. The holder is
 * its own dismiss listener, and the back-key and outside-touch listeners attached in build read
 * its window, width and height.
 */
package app.popup.style;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupWindowHolder implements PopupWindow.OnDismissListener {
    public View contentView;
    public PopupWindow window;
    public int width;
    public int height;
    /**
     * -1 means no layout. build inflates this only when contentView is null, so one of the two
     * must be set before build.
     */
    public int layoutRes = -1;
    /**
     * True: a transparent background with outside touches enabled. False: no background, with
     * PopupBackKeyListener and PopupOutsideTouchListener handling back and outside touches.
     */
    public boolean useDefaultStyle = true;
    public Activity activity;

    public PopupWindowHolder(Activity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void dismiss() {
        PopupWindow popupWindow = this.window;
        // Guards against calls before build and against dismissing a window that is already
        // closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            this.window.dismiss();
        }
    }

    /**
     * i is a vertical offset from the centre of the window that holds view. Before build this does
     * nothing.
     */
    public final void show(View view, int i) {
        PopupWindow popupWindow = this.window;
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, i);
        }
    }

    @Override
    public final void onDismiss() {
        // Reuses the guarded dismiss, so a window that is no longer showing is left alone.
        dismiss();
    }

    public static final class PopupWindowBuilder {
        public PopupWindowHolder holder;

        public PopupWindowBuilder(Activity activity) {
            this.holder = new PopupWindowHolder(activity);
        }

        public final PopupWindowHolder build() {
            PopupWindowHolder popupWindowHolder = this.holder;
            if (popupWindowHolder.contentView == null) {
                popupWindowHolder.contentView = LayoutInflater.from(popupWindowHolder.activity).inflate(popupWindowHolder.layoutRes, null);
            }
            if (popupWindowHolder.contentView.getContext() instanceof Activity) {
                Activity activity = (Activity) popupWindowHolder.contentView.getContext();
            }
            // A zero in either size makes both axes wrap content (-2 is WRAP_CONTENT). For
            // example, width 200 with height 0 gives a wrap-content window, and measuring then
            // overwrites the 200.
            if (popupWindowHolder.width == 0 || popupWindowHolder.height == 0) {
                popupWindowHolder.window = new PopupWindow(popupWindowHolder.contentView, -2, -2);
            } else {
                popupWindowHolder.window = new PopupWindow(popupWindowHolder.contentView, popupWindowHolder.width, popupWindowHolder.height);
            }
            PopupWindow popupWindow2 = popupWindowHolder.window;
            popupWindow2.setClippingEnabled(true);
            popupWindow2.setTouchable(true);
            if (popupWindowHolder.width == 0 || popupWindowHolder.height == 0) {
                // measure(0, 0) passes UNSPECIFIED specs, so the stored width and height are the
                // content's natural size, which PopupOutsideTouchListener later uses as bounds.
                popupWindowHolder.window.getContentView().measure(0, 0);
                popupWindowHolder.width = popupWindowHolder.window.getContentView().getMeasuredWidth();
                popupWindowHolder.height = popupWindowHolder.window.getContentView().getMeasuredHeight();
            }
            popupWindowHolder.window.setOnDismissListener(popupWindowHolder);
            // The content view is made focusable so its key listener receives back. The
            // interceptor, rather than the window, decides what happens to outside touches.
            if (!popupWindowHolder.useDefaultStyle) {
                popupWindowHolder.window.setFocusable(true);
                popupWindowHolder.window.setOutsideTouchable(false);
                popupWindowHolder.window.setBackgroundDrawable(null);
                popupWindowHolder.window.getContentView().setFocusable(true);
                popupWindowHolder.window.getContentView().setFocusableInTouchMode(true);
                popupWindowHolder.window.getContentView().setOnKeyListener(new PopupBackKeyListener(popupWindowHolder));
                popupWindowHolder.window.setTouchInterceptor(new PopupOutsideTouchListener(popupWindowHolder));
            } else {
                popupWindowHolder.window.setFocusable(true);
                // A transparent ColorDrawable together with outside-touchable lets a touch outside
                // the popup close the window.
                popupWindowHolder.window.setBackgroundDrawable(new ColorDrawable(0));
                popupWindowHolder.window.setOutsideTouchable(true);
            }
            popupWindowHolder.window.update();
            return this.holder;
        }

        /**
         * Resets layoutRes so that build uses this view instead of inflating.
         */
        public final void setContentView(View view) {
            PopupWindowHolder popupWindowHolder = this.holder;
            popupWindowHolder.contentView = view;
            popupWindowHolder.layoutRes = -1;
        }
    }
}
