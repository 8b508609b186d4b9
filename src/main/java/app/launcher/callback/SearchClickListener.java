/*
 * Runs a search from the launcher's search box when clicked. Blank input clears the box instead.
 */
package app.launcher.callback;

import android.view.View;

import app.files.NetworkUtils;

import com.alvaza.browser.launcher3.Launcher;

import java.util.ArrayList;

public final class SearchClickListener implements View.OnClickListener {
    public final Launcher launcher;

    public SearchClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(android.view.View view) {
        // With no text there is nothing to search.
        if (this.launcher.searchText.getText() == null) {
            return;
        }
        String query = this.launcher.searchText.getText().toString().trim();
        // Empty input (or about:blank) clears the box and starts no search.
        if (NetworkUtils.isAboutBlank(query, false)) {
            this.launcher.searchText.setText("");
            return;
        }
        // The engine list is reloaded from storage on every click and also kept in
        // Launcher.lastResults before the search starts with the current engine.
        ArrayList results = Launcher.lastResults = Launcher.loadSearchEngines(Launcher.searchEnginesKey);
        Launcher.startSearch(query, Launcher.currentSearchEngine, results);
    }
}
