/*
 * Click handler that shares the tab's title and URL as plain text through an ACTION_SEND intent
 * started from the Launcher.
 */
package app.tabs.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.files.NetworkUtils;
import app.history.BrowserView;

import com.alvaza.browser.launcher3.Launcher;

public final class ShareTabClickListener implements View.OnClickListener {
    public final int position;

    public ShareTabClickListener(int position) {
        this.position = position;
    }

    @Override
    public final void onClick(android.view.View view) {
        Context launcher = Launcher.instance;
        BrowserView tab = Launcher.getTab(position, true);
        String text = tab.getTitle() + "\n";
        String url = tab.getUrl();
        // Blank pages are not shared, matching the hidden share button.
        if (NetworkUtils.isAboutBlank(url, false)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // The intent is started directly without a chooser, so the system decides which app
        // receives it.
        intent.putExtra("android.intent.extra.TEXT", text + url);
        launcher.startActivity(intent);
    }
}
