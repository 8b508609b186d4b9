package q4;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

/**
 * Click actions, chosen by kind. Kind 1: shows the panel's history page (1).
 */
public final class HistoryClickListener implements View.OnClickListener {
    public final int kind;

    public HistoryClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            AllAppsContainerView panel = Launcher.instance.appsView;
            // The panel exists once the home screen has placed it.
            if (panel != null) {
                panel.pageController.setCurrentItem(1);
                panel.setVisibility(View.VISIBLE);
            }
        }
    }
}
