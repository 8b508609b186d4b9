package x3;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.browser.common.preference.CheckBoxEditPreference;

/* Commits the preference's text on any editor action; the action still goes on to the IME. */
public final class EditActionListener implements TextView.OnEditorActionListener {
    public final CheckBoxEditPreference preference;
    public final EditText editText;

    public EditActionListener(CheckBoxEditPreference preference, EditText editText) {
        this.preference = preference;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        preference.commitText(editText);
        return false;
    }
}
