/*
 * Keeps taiciCleanButton's visibility in step with the watched text. Only afterTextChanged acts,
 * and it checks the final length, so both typing and a programmatic setText update the button.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alvaza.browser.crop.CropActivity;

/**
 * Shows the clean button of the subtitle-line search box only while it holds text.
 */
public final class TaiciTextWatcher implements TextWatcher {
    public final CropActivity activity;

    public TaiciTextWatcher(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE rather than INVISIBLE, so the button also gives up its space while the box is
        // empty.
        activity.taiciCleanButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
