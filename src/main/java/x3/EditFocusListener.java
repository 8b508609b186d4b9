/*
 * Together with EditActionListener, it hands the field's text to CheckBoxEditPreference.commitText
 * both when the user leaves the field and on an editor action.
 */
package x3;

import android.view.View;
import android.widget.EditText;

import com.alvaza.browser.common.preference.CheckBoxEditPreference;

/* Commits the preference's text when its field loses focus. */
public final class EditFocusListener implements View.OnFocusChangeListener {
    public final CheckBoxEditPreference preference;
    public final EditText editText;

    public EditFocusListener(CheckBoxEditPreference preference, EditText editText) {
        this.preference = preference;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // The field given at construction is committed, not the view passed in.
            preference.commitText(editText);
        }
    }
}
