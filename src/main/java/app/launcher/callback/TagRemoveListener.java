/*
 * A long press removes that tag from the search history, reloads launcher.searchKeys from the
 * history and redraws the tag layout from it. The removal comes first so that the reload reflects
 * it.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.taglayout.TagView;

public final class TagRemoveListener implements TagView.TagLongClickListener {

    public final Launcher launcher;

    public TagRemoveListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onTagLongClick(String tag) {
        Launcher.searchHistory.removeOne(tag);

        launcher.searchKeys = Launcher.searchHistory.getSearchKeys();

        Launcher target = launcher;

        target.searchKeysTagLayout.setTags(target.searchKeys);
    }
}
