/*
 * Clears the crop screen's taiciSearchText on click. Any TextWatcher attached to that box then
 * sees the empty text.
 */
package listeners;

import android.view.View;

import com.alvaza.browser.crop.CropActivity;

/**
 * Empties the subtitle-line search box.
 */
public final class TaiciCleanClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public TaiciCleanClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.taiciSearchText.setText("");
    }
}
