/*
 * Clears every stored search-history entry, then empties the tag layout that shows those keys, so
 * the screen matches the emptied store.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class ClearTagsClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public ClearTagsClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        Launcher.searchHistory.removeAll();

        launcher.searchKeysTagLayout.removeAllTags();
    }
}
