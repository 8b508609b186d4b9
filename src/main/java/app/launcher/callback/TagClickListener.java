/*
 * Posts a UiTask with mode 1 for the tapped tag's text to the main thread.
 */
package app.launcher.callback;

import com.alvaza.browser.taglayout.TagView;

import app.files.ThreadUtils;
import app.files.UiTask;

public final class TagClickListener implements TagView.TagClickListener {

    @Override
    public final void onTagClick(String text) {
        ThreadUtils.runOnMainThread(new UiTask(text, 1));
    }
}
