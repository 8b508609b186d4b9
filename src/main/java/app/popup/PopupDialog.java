/*
 * Shows a BasePopupView in a transparent, full-screen dialog. onCreate configures the window from
 * the view's PopupInfo and only then sets the view as content. onWindowFocusChanged reapplies the
 * system UI flags and, for a view that has moved up and is showing, refocuses it and passes it to
 * PopupManager. popupView must be assigned before focus changes, because applyFullscreenFlags and
 * hideNavigationBarBackground read its popupInfo without a null check. On devices matched by
 * needsNavBarWorkaround, dispatchTouchEvent shifts touches by the status bar height.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.dahai.browser.R;

import display.DensityUtils;
import app.manager.PopupDeviceConfig;
import app.manager.PopupManager;
import app.popup.anim.PopupStatus;
import app.popup.style.PopupConfig;

public final class PopupDialog extends Dialog {
    public BasePopupView popupView;

    public PopupDialog(final Context context) {
        super(context, R.style._XPopup_TransparentDialog);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // With no window or no popup view, nothing is configured and no content is set. A null
        // popupInfo also returns before any setup.
        if (getWindow() != null && this.popupView != null) {
            PopupInfo popupInfo = this.popupView.popupInfo;
            if (popupInfo == null) return;
            popupInfo.getClass();
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().getAttributes().format = -2;
            getWindow().setFlags(0x1000000, 0x1000000);
            getWindow().setSoftInputMode(16);
            getWindow().setLayout(-1, -1);
            getWindow().getDecorView().setSystemUiVisibility(1280);
            getWindow().setBackgroundDrawable(null);
            // setWindowFlag with false clears exactly these bits and leaves the other flags as
            // they were.
            this.setWindowFlag(201326592, false);
            getWindow().setStatusBarColor(0);
            Window window = getWindow();
            int navColor = this.popupView.popupInfo.navigationBarColor;
            if (navColor == 0) {
                int backgroundColor = PopupConfig.popupBackgroundColor;
                navColor = 0;
            }
            window.setNavigationBarColor(navColor);
            getWindow().addFlags(-0x80000000);
            // Two PopupInfo fields choose the flag. With isDarkTheme false, 131080 is set when
            // isAutoClose holds and 8 otherwise. With isDarkTheme true, 0x20000 is set only when
            // isAutoClose holds. isAutoClose is unboxed here, and PopupInfo starts it as FALSE.
            if (!this.popupView.popupInfo.isDarkTheme) {
                this.setWindowFlag(this.popupView.popupInfo.isAutoClose ? 131080 : 8, true);
            } else if (this.popupView.popupInfo.isAutoClose) {
                this.setWindowFlag(0x20000, true);
            }
            // Both helpers run again on every focus change.
            applyFullscreenFlags();
            hideNavigationBarBackground();
            boolean isPortrait =
                    this.getContext().getResources().getConfiguration().orientation == 1;
            // In portrait on matched devices, the decor view is lifted by the status bar height.
            // The window is then sized to the screen width and to the larger of the screen height
            // and the window height.
            if (needsNavBarWorkaround() && isPortrait) {
                getWindow().getDecorView()
                        .setTranslationY(-DensityUtils.getStatusBarHeight(getWindow()));
                getWindow().setLayout(
                        DensityUtils.getScreenWidth(getContext()),
                        Math.max(DensityUtils.getScreenHeight(getContext()),
                                DensityUtils.getWindowHeight(getContext())));
            }
            // The popup view becomes content only after all the window settings above are in
            // place.
            this.setContentView(this.popupView);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyFullscreenFlags();
        hideNavigationBarBackground();
        if (hasFocus) {
            BasePopupView popupView = this.popupView;
            if (popupView != null) {
                if (popupView.hasMoveUp) {
                    // Without Show status, the method returns before refocusing or calling
                    // PopupManager.
                    if (popupView.popupStatus != PopupStatus.Show) return;
                    this.popupView.focusAndProcessBackPress();
                    PopupManager.moveUp(this.popupView);
                }
            }
        }
    }

    public final void applyFullscreenFlags() {
        // When isLightNavBar is true, this method changes nothing visible. Otherwise it ORs 1280
        // and 4 into the decor view's system UI flags and keeps the bits already set.
        if (!this.popupView.popupInfo.isLightNavBar) {
            View decorView = (ViewGroup) this.getWindow().getDecorView();
            this.getWindow().getDecorView().setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | 1280 | 4);
            return;
        }
        this.popupView.popupInfo.getClass();
        int backgroundColor = PopupConfig.popupBackgroundColor;
    }

    /**
     * True only when all three conditions hold: the model starts with Y, y, V or v; the device
     * config's name equals the first entry of PopupDeviceConfig.NAMES; and the SDK level is O or
     * O_MR1. Example: model "V1" on O_MR1 with a matching config name returns true, while the same
     * model on a later level returns false.
     */
    public static boolean needsNavBarWorkaround() {
        String model = Build.MODEL;
        boolean isBlacklisted =
                model.startsWith("Y") || model.startsWith("y") || model.startsWith("V") ||
                        model.startsWith("v");
        String[] names = PopupDeviceConfig.NAMES;
        PopupDeviceConfig popupDeviceConfig = PopupDeviceConfig.getInstance();
        return names[0].equals(popupDeviceConfig.name) &&
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) && isBlacklisted;
    }

    public final void hideNavigationBarBackground() {
        // Runs only when isFullScreen is false. PopupInfo starts it as TRUE, so by default nothing
        // is hidden.
        if (!this.popupView.popupInfo.isFullScreen) {
            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            // Each child with an id is looked up by its resource entry name. A child named
            // navigationBarBackground is made invisible but still keeps its space in the layout.
            for (int i = 0, childCount = decorView.getChildCount(); i < childCount; i++) {
                View childAt = decorView.getChildAt(i);
                int id = childAt.getId();
                if (id != View.NO_ID) {
                    String entryName = "";
                    try {
                        entryName = this.getContext().getResources().getResourceEntryName(id);
                    } catch (Exception e) {
                    }
                    if ("navigationBarBackground".equals(entryName)) {
                        childAt.setVisibility(View.INVISIBLE);
                    }
                }
            }
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        BasePopupView popupView = this.popupView;
        PopupInfo popupInfo = popupView.popupInfo;
        popupInfo.getClass();
        int backgroundColor = PopupConfig.popupBackgroundColor;
    }

    public final void setWindowFlag(final int flag, final boolean on) {
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        if (on) {
            // Example: flags 0b0101 with flag 0b0010 turned on give 0b0111. Turning off 0b0100
            // from 0b0101 gives 0b0001. setAttributes then applies the changed copy to the window.
            attributes.flags = flag | attributes.flags;
        } else {
            attributes.flags = (~flag) & attributes.flags;
        }
        this.getWindow().setAttributes(attributes);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On matched devices every touch is moved down by the status bar height. This matches the
        // decor view that onCreate lifts by that height.
        if (needsNavBarWorkaround()) {
            motionEvent.setLocation(motionEvent.getX(),
                    motionEvent.getY() + DensityUtils.getStatusBarHeight(this.getWindow()));
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
