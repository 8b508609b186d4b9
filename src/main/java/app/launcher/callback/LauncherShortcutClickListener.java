/*
 * Opens the shortcut panel on the static Launcher.instance and ignores which view was clicked.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class LauncherShortcutClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
        Launcher.openShortcutPanel(Launcher.instance);
    }
}
