/*
 * Click handler for the back button: it steps back in the current tab's history, or, when the tab
 * has none, switches to the previous tab.
 */
package app.launcher.callback;

import android.view.View;

import app.history.BrowserView;
import com.alvaza.browser.launcher3.Launcher;

public final class BackButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        BrowserView tv = Launcher.getCurrentTab();
        if (tv.canGoBack()) {
            tv.goBack();
        } else {
            // Locks Launcher.class, the same lock the forward button takes around tab switching.
            synchronized (Launcher.class) {
                Launcher.goBackTab(true);
            }
        }
    }
}
