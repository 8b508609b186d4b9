package listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;

import app.callback.ScriptCallback;
import app.screen.ScreenItem;

import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.screen.ScreenNavSettingPopup;

import java.io.File;

/**
 * Click listener whose kind selects the action. Kind 2: the screen navigator settings' "icon from
 * image" opens the crop screen on a square of a picked image; the confirmed crop (128 x 128) becomes
 * the selected screen's icon, handed back through Launcher.cropResultListener.
 */
public final class IconCropClickListener implements View.OnClickListener, ScriptCallback {
    public final int kind;
    // The popup and screen the crop screen was opened for
    public ScreenNavSettingPopup popup;
    public ScreenItem item;

    public IconCropClickListener(int kind) {
        this.kind = kind;
    }

    /**
     * Where the picked icon of a screen is kept; Launcher.loadScreenIcon reads it.
     */
    public static File iconFile(ScreenItem item) {
        return new File(Launcher.instance.getFilesDir(), "screen_icon_" + item.screenId + ".png");
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = v.getParent();
        while (parent != null && !(parent instanceof ScreenNavSettingPopup)) {
            parent = parent.getParent();
        }
        final Launcher launcher = Launcher.instance;
        if (kind != 2 || parent == null || launcher == null || ((ScreenNavSettingPopup) parent).getSelected() == null) {
            return;
        }
        popup = (ScreenNavSettingPopup) parent;
        item = popup.getSelected();
        Launcher.cropResultListener = this;
        Launcher.isCropping = true;
        launcher.startActivity(new Intent(launcher, CropActivity.class)
                .putExtra("crop.OutputUri", Uri.fromFile(iconFile(item)))
                .putExtra("crop.fixedShape", true)
                .putExtra("crop.AspectRatioX", 1f)
                .putExtra("crop.AspectRatioY", 1f)
                .putExtra("crop.MaxSizeX", 128)
                .putExtra("crop.MaxSizeY", 128));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onUriReceived(Uri resourceUri) {
        item.iconFromCrop = true;
        popup.updateAllViews();
    }
}
