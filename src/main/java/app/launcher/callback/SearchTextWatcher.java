/*
 * Text watcher that refreshes search results after each edit. The trimmed text picks one
 * background task: LoadAppsTask when the text, or its normalizeQuery result, is empty, otherwise
 * LoadHistoryTask with the normalized query. The other two callbacks do nothing.
 */
package app.launcher.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.files.StringUtils;
import app.files.ThreadUtils;
import com.alvaza.browser.launcher3.Launcher;

public final class SearchTextWatcher implements TextWatcher {

    public final Launcher launcher;
    public final EditText urlInput;

    public SearchTextWatcher(Launcher launcher, EditText urlInput) {
        this.launcher = launcher;
        this.urlInput = urlInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and loads the app
        // list. A null Editable is treated the same way.
        String query = s == null ? "" : s.toString().trim();

        if (StringUtils.isEmpty(query)) {
            ThreadUtils.runInBackground(new LoadAppsTask(launcher, urlInput));
            return;
        }

        // A non-empty query that normalizes to empty also falls back to the app list.
        String processed = Launcher.normalizeQuery(query);
        if (StringUtils.isEmpty(processed)) {
            ThreadUtils.runInBackground(new LoadAppsTask(launcher, urlInput));
        } else {
            ThreadUtils.runInBackground(new LoadHistoryTask(urlInput, launcher, processed));
        }
    }
}
