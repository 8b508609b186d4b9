package app.permission;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;

import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

import app.popup.anim.ConfirmListener;

/**
 * One class serving several callbacks; kind picks the job and owner is what it works on. Kind 7 is
 * the storage tip's agree button of a DownloadActivity (request code 4, which its
 * onRequestPermissionsResult answers), kind 11 the settings row that opens the wallpaper settings,
 * and the sniff popup keeps one holding the Launcher as its host (kind 0).
 */
public final class PermissionDenyListener implements Preference.OnPreferenceClickListener, ConfirmListener,
        SniffMultiSelectPopup.LauncherHost {
    public final int kind;
    public final Object owner;

    public PermissionDenyListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.LauncherSettingsFragment fragment = (SettingsActivity.LauncherSettingsFragment) owner;
        fragment.startActivity(new Intent(fragment.getContext(), WallpaperSettingsActivity.class));
        return true;
    }

    @Override
    public final void onConfirm() {
        ActivityCompat.requestPermissions((Activity) owner, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
    }
}
