package listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;

import androidx.activity.result.contract.ActivityResultContracts;

import app.screen.ScreenItem;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.screen.ScreenNavSettingPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Click listener whose kind selects the action. Kind 2: the screen navigator settings' "icon from
 * image" lets the user pick an image, stored (scaled down) as the selected screen's icon.
 */
public final class IconCropClickListener implements View.OnClickListener {
    public final int kind;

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
        final ScreenNavSettingPopup popup = (ScreenNavSettingPopup) parent;
        final Launcher launcher = Launcher.instance;
        if (kind != 2 || popup == null || launcher == null || popup.getSelected() == null) {
            return;
        }
        final ScreenItem item = popup.getSelected();
        launcher.getActivityResultRegistry().register("screenIcon", new ActivityResultContracts.GetContent(), (Uri uri) -> {
            if (uri == null) {
                return;
            }
            try (InputStream in = launcher.getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(iconFile(item))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                Bitmap.createScaledBitmap(bitmap, 128, 128, true).compress(Bitmap.CompressFormat.PNG, 100, out);
                item.iconFromCrop = true;
                popup.updateAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).launch("image/*");
    }
}
