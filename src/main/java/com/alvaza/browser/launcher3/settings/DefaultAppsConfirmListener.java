/*
 * When a popup is confirmed, sends the user to the system screen for managing default apps,
 * started from the settings fragment.
 */
package com.alvaza.browser.launcher3.settings;

import android.content.Intent;
import android.provider.Settings;

import app.popup.anim.ConfirmListener;

public final class DefaultAppsConfirmListener implements ConfirmListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public DefaultAppsConfirmListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final void onConfirm() {
        // requireContext runs before the system screen is requested.
        settingsFragment.requireContext();
        // requireContext throws if the fragment is not attached, so this intent is only built for
        // an attached fragment.
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        try {
            // Any exception from the launch is swallowed, including the case where no activity
            // handles the action, and nothing else happens.
            settingsFragment.startActivity(intent);
        } catch (Exception ignore) {
        }
    }
}
