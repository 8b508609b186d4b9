/*
 * Opens the system app-details settings screen for this launcher's own package once the user
 * confirms.
 */
package app.launcher.callback;

import android.content.Intent;
import android.net.Uri;

import com.alvaza.browser.launcher3.Launcher;

import app.popup.anim.ConfirmListener;

public final class AppSettingsConfirm implements ConfirmListener {
    public final Launcher launcher;

    public AppSettingsConfirm(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onConfirm() {
        Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The data URI is "package:" followed by the package name, which picks the app whose
        // details page opens.
        intent2.setData(Uri.parse(new StringBuilder("package:").append(launcher.getPackageName()).toString()));
        launcher.startActivity(intent2);
    }
}
