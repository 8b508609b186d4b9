/*
 * Import-file click handler: mode 0 forwards menu action 1 to the container's menu callbacks, and
 * any other mode opens the system file chooser so the activity can receive a picked file.
 */
package app.allapps.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.files.ToastUtils;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

public final class ImportFileClickListener implements View.OnClickListener {
    public final AllAppsContainerView container;
    public final int mode;

    public ImportFileClickListener(AllAppsContainerView container, int mode) {
        this.mode = mode;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                container.menuCallbacks.onMenuAction(1);
                break;
            default:
                AllAppsContainerView a = container;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving
                // activity read the returned content URI.
                intent.addFlags(1);
                try {
                    Launcher launcher = Launcher.instance;
                    // The result arrives in the activity's onActivityResult under request code
                    // 10020; if no app can handle the intent, ActivityNotFoundException is caught
                    // and a failure toast is shown instead.
                    a.activity.startActivityForResult(Intent.createChooser(intent, launcher.getString(R.string.select_file)), 10020);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showResourceToast(R.string.bookmark_import_fail_tip);
                }
                break;
        }
    }
}
