/*
 * Click handler that copies the tab's title and URL, separated by a newline, to the clipboard for
 * the tab at the captured position.
 */
package app.tabs.ui;

import android.view.View;

import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.history.BrowserView;

import com.alvaza.browser.launcher3.Launcher;

public final class CopyTabClickListener implements View.OnClickListener {
    public final int position;

    public CopyTabClickListener(int position) {
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        BrowserView tab = Launcher.getTab(position, true);
        String text = tab.getTitle() + "\n";
        String url = tab.getUrl();
        // Blank pages copy nothing, matching the adapter hiding this button for them.
        if (NetworkUtils.isAboutBlank(url, false)) {
            return;
        }
        ToastUtils.copyToClipboard(text + url);
    }
}
