/*
 * When the search field gains focus, it triggers the click handler of launcher.focusClickView
 * programmatically; losing focus does nothing.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final Launcher launcher;

    public SearchFocusListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            launcher.focusClickView.callOnClick();
        }
    }
}
