/*
 * Callbacks for a search bar tied to the apps panel through attach; key presses are ignored unless
 * overridden.
 */
package app.allapps.menu;

import android.view.KeyEvent;

import com.android.launcher3.ExtendedEditText;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public interface SearchBarCallbacks {

    void attach(AllAppsContainerView controller);

    ExtendedEditText getEditText();

    default void onKeyPressed(KeyEvent event) {}

    void dismiss();
}
