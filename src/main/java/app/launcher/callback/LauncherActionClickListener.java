/*
 * Click handler that ignores the clicked view and calls the static Launcher.handleToolbarClick.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class LauncherActionClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Launcher.handleToolbarClick();
    }
}
