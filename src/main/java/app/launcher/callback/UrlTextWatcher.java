/*
 * Text watcher that, after each edit, refreshes the launcher's input state and suggestions. It
 * then shows the clear button only while the field holds text.
 */
package app.launcher.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class UrlTextWatcher implements TextWatcher {

    public final Launcher launcher;

    public UrlTextWatcher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Launcher.refreshInputState(launcher);
        Launcher.refreshSuggestions(launcher);
        if (s != null && s.length() > 0) {
            launcher.cleanTextButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does
            // not shift as text comes and goes.
            launcher.cleanTextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
