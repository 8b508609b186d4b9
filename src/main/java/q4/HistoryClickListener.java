package q4;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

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
            Launcher.instance.allAppsTransition.showAllAppsPage(1, true);
        }
    }
}
