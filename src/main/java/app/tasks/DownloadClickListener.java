package app.tasks;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

/**
 * Click actions, chosen by kind. Kind 2: shows the panel's download page (3).
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final int kind;

    public DownloadClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 2) {
            Launcher.instance.allAppsTransition.showAllAppsPage(3, true);
        }
    }
}
