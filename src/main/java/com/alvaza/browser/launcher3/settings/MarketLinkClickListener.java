/*
 * Opens this app's store details page through a market URI built from its own package name, then
 * finishes the settings activity.
 */
package com.alvaza.browser.launcher3.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class MarketLinkClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (SettingsActivity.instance2 != null) {
            String pkg = SettingsActivity.instance2.getPackageName();
            try {
                // NEW_TASK is added to the flags; if no app handles the URI, the exception is
                // ignored and settings still closes.
                SettingsActivity.instance2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
            SettingsActivity.finishInstance();
        }
    }
}
