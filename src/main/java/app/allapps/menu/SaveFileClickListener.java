/*
 * Save-file click handler whose mode, fixed at construction, picks the path: mode 0 forwards menu
 * action 3 to the container's menu callbacks, and any other mode asks the activity for a
 * permission check, passing a callback built from the container.
 */
package app.allapps.menu;

import android.view.View;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public final class SaveFileClickListener implements View.OnClickListener {

    public final AllAppsContainerView container;
    public final int mode;

    public SaveFileClickListener(AllAppsContainerView container, int mode) {
        this.mode = mode;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                container.menuCallbacks.onMenuAction(3);
                break;
            default:
                final AllAppsContainerView a = container;
                // Callback run once the save permission check has passed
                a.activity.checkPermissionAndSaveFile(new androidx.activity.b_2(20, a));
                break;
        }
    }
}
