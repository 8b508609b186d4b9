package app.backup;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.settings.SettingsActivity;

import app.launcher.callback.SettingsPopupClickListener;

/**
 * The settings screen's backup row, kind 0: backup and restore live in the main screen's menu, so
 * settings closes and that menu opens.
 */
public final class BackupRestoreClickListener implements View.OnClickListener {
    public final int kind;

    public BackupRestoreClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        if (Launcher.instance == null) {
            return;
        }
        SettingsActivity.finishInstance();
        new SettingsPopupClickListener(Launcher.instance).onClick(v);
    }
}
