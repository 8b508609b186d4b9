/*
 * Each instance keeps the kind it was built with, and onClick runs the action for that kind; any
 * other kind does nothing.
 */
package f2;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.settings.SettingsActivity;

/**
 * Click actions, chosen by kind. Kind 2: shows the panel's bookmark page (0); kind 3: opens the settings.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;

    public MenuClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 2:
                // Reads the static Launcher.instance, so a kind 2 click needs the launcher created
                // first.
                Launcher.instance.allAppsTransition.showAllAppsPage(0, true);
                break;
            case 3:
                v.getContext().startActivity(new Intent(v.getContext(), SettingsActivity.class));
                break;
            default:
                break;
        }
    }
}
