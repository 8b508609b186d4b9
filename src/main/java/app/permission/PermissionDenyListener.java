package app.permission;

import android.content.Intent;

import androidx.preference.Preference;

import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

/**
 * A settings-row click chosen by kind. Kind 11 opens the wallpaper settings.
 */
public final class PermissionDenyListener implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object target;

    public PermissionDenyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.LauncherSettingsFragment fragment = (SettingsActivity.LauncherSettingsFragment) target;
        fragment.startActivity(new Intent(fragment.getContext(), WallpaperSettingsActivity.class));
        return true;
    }
}
