package app.tasks;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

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
            Launcher launcher = Launcher.instance;
            launcher.allAppsTransition.showAllAppsPage(launcher.appsView.pageController.getCurrentItem(), true);
        }
    }
}
