/*
 * Click handler that opens the drawer of the running Launcher instance, animated, with the literal
 * 3 passed as the gravity.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class OpenDrawerClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Launcher.instance.drawerLayout.openDrawer(3, true);
    }
}
