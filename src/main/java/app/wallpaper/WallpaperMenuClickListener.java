/*
 * Handles two buttons of the custom wallpaper screen, picked by the action code. Action 0 opens
 * the image picker when no image is loaded yet; otherwise it shows a popup attached to the clicked
 * view, holding four actions that work on the activity. Any other value simply finishes the
 * activity.
 */
package app.wallpaper;

import android.view.View;

import app.activity.BaseActivity;
import app.popup.anim.PopupAlignment;
import app.popup.PopupInfo;
import com.alvaza.browser.common.popup.CustomAttachPopup;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

public final class WallpaperMenuClickListener implements View.OnClickListener {

    public final CustomWallpaperActivity activity;

    public final int action;

    public WallpaperMenuClickListener(CustomWallpaperActivity customWallpaperActivity, int i) {
        this.action = i;
        this.activity = customWallpaperActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CustomWallpaperActivity customWallpaperActivity = this.activity;
                if (customWallpaperActivity.imageUri == null) {
                    customWallpaperActivity.openImagePicker();
                } else {
                    // The popup lets touches pass through, draws no shadow behind it, aligns with
                    // PopupAlignment.Left, anchors to the clicked view, and uses a negative 6 dp
                    // top margin converted to pixels.
                    PopupInfo popupInfo = new PopupInfo();
                    popupInfo.isTouchThrough = true;
                    popupInfo.hasShadowBg = Boolean.FALSE;
                    popupInfo.callback = PopupAlignment.Left;
                    popupInfo.targetView = view;
                    popupInfo.marginTop = BaseActivity.dp2px(-6.0f);
                    // The last two actions reuse the crop runnables with action 1, giving
                    // rotations of -90 and +90 degrees about the crop center.
                    BasePopupView popupView = new CustomAttachPopup(customWallpaperActivity, new androidx.activity.k_2(15, customWallpaperActivity), new androidx.activity.g_2(25, customWallpaperActivity), new CropLeftRunnable(customWallpaperActivity, 1), new CropRightRunnable(customWallpaperActivity, 1));
                    // popupInfo is assigned after the popup is built and before show, so show sees
                    // this configuration.
                    popupView.popupInfo = popupInfo;
                    popupView.show();
                }
                return;
            default:
                CustomWallpaperActivity customWallpaperActivity2 = this.activity;
                int defaultFlag = CustomWallpaperActivity.DEFAULT_FLAG;
                customWallpaperActivity2.finish();
                return;
        }
    }
}
