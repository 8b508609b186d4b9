/*
 * Click handler for the forward button: it moves forward in the current tab's history, or, when
 * there is none, asks Launcher to switch to the next tab.
 */
package app.launcher.callback;

import android.view.View;

import app.history.BrowserView;
import com.alvaza.browser.launcher3.Launcher;

public final class ForwardButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        BrowserView tv = Launcher.getCurrentTab();
        if (tv.canGoForward()) {
            tv.goForward();
        } else if (Launcher.currentIndex < Launcher.tabs.size()) {
            synchronized (Launcher.class) {
                Launcher.goForwardTab(true);
            }
        }
    }
}
