/*
 * Click handler that empties the launcher's search field. setText also notifies any TextWatcher
 * attached to that field.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class ClearInputClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public ClearInputClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        launcher.searchText.setText("");
    }
}
