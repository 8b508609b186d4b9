/*
 * Click handler that refreshes the launcher's input state and then its suggestions, the same two
 * calls UrlTextWatcher makes after each edit.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class ResetUiClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public ResetUiClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        Launcher.refreshInputState(launcher);
        Launcher.refreshSuggestions(launcher);
    }
}
