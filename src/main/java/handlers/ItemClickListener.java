package handlers;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

import iteminfo.AppInfoSet;

/**
 * A tap on an app icon of the apps page starts the app, as a tap on a desktop app does.
 */
public class ItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof AppInfoSet) {
            Launcher.getLauncher(v.getContext()).launchItem(v, (AppInfoSet) v.getTag(), true);
        }
    }
}
