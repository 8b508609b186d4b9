/*
 * Response callback that fills the launcher's search tags. onResponse does nothing. onError passes
 * the response message to tagProvider.getSuggestions, stores the result in launcher.searchTags,
 * and posts an update of the tag layout to the main thread.
 */
package app.launcher.callback;

import app.files.ThreadUtils;
import app.http.HttpResponse;
import app.http.ResponseCallback;
import app.search3.SearchEngine;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.taglayout.TagLayout;

public final class TagsLoadListener implements ResponseCallback {

    public final Launcher launcher;
    public final SearchEngine tagProvider;

    public TagsLoadListener(Launcher launcher, SearchEngine tagProvider) {
        this.launcher = launcher;
        this.tagProvider = tagProvider;
    }

    @Override
    public void onResponse(HttpResponse tv) {
    }

    @Override
    public void onError(HttpResponse testTv) {
        String s = testTv.message;
        launcher.searchTags = tagProvider.getSuggestions(s);
        // TagLayout is a view, so it is updated on the main thread. A null layout skips the view
        // update, though searchTags has already been set.
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                TagLayout tagLayout = launcher.searchKeysTagLayout;
                if (tagLayout != null) {
                    tagLayout.setTags(launcher.searchTags);
                }
            }
        });
    }
}
