/*
 * Reacts to focus changes on the URL input. When the field gains focus, its current text picks one
 * of two background loads. LoadAppsTask runs when the text, or its normalized form, is empty;
 * otherwise LoadHistoryTask runs with the normalized query. Losing focus hands control to
 * launcher.onSearchFocusLost.
 */
package app.launcher.callback;

import android.view.View;
import android.widget.EditText;

import app.files.StringUtils;
import app.files.ThreadUtils;
import com.alvaza.browser.launcher3.Launcher;
import util.EditTextUtils;

public final class FocusSearchListener implements View.OnFocusChangeListener {

    public final Launcher launcher;
    public final EditText urlInput;

    public FocusSearchListener(Launcher launcher, EditText urlInput) {
        this.launcher = launcher;
        this.urlInput = urlInput;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // A null Editable is treated as an empty query.
            String query = urlInput.getText() == null ? "" : EditTextUtils.getText(urlInput);

            if (StringUtils.isEmpty(query)) {
                ThreadUtils.runInBackground(new LoadAppsTask(launcher, urlInput));
            } else {
                // A query that is non-empty but normalizes to empty also falls back to the app
                // list.
                String processed = Launcher.normalizeQuery(query);
                if (StringUtils.isEmpty(processed)) {
                    ThreadUtils.runInBackground(new LoadAppsTask(launcher, urlInput));
                } else {
                    ThreadUtils.runInBackground(new LoadHistoryTask(urlInput, launcher, processed));
                }
            }
        } else {
            launcher.onSearchFocusLost();
        }
    }
}
