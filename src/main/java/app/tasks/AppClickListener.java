package app.tasks;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

/**
 * Click actions, chosen by kind. Kind 3: shows the bookmark / history / download panel on the page it shows.
 */
public final class AppClickListener implements View.OnClickListener {
    public final int kind;

    public AppClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 3) {
            AllAppsContainerView panel = Launcher.instance.appsView;
            // The panel exists once the home screen has placed it.
            if (panel != null) {
                panel.setVisibility(View.VISIBLE);
            }
        }
    }
}
