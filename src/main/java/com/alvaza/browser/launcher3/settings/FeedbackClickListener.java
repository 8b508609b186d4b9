/*
 * Opens a fixed feedback form page in the running Launcher, then finishes the settings activity;
 * nothing happens when Launcher.instance is null.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class FeedbackClickListener implements View.OnClickListener{
        @Override
        public final void onClick(View v) {
            Launcher h=Launcher.instance;
            if(h==null)return;

            h.openUrl("https://feedback.example/form");
            SettingsActivity.finishInstance();
        }
    }
