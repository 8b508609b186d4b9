/*
 * Mutes every tab through Launcher.muteAllTabs, whichever view was clicked.
 */
package com.alvaza.browser.web.tabpreview;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class MuteAllClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Launcher.muteAllTabs();
    }
}
