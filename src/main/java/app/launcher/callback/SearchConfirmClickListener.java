/*
 * Click handler for the no-pic popup's buttons. A non-empty input is loaded as a URL or search
 * only when the clicked view is confirm_btn. The popup is dismissed in every case.
 */
package app.launcher.callback;

import android.view.View;
import android.widget.EditText;

import app.files.StringUtils;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;
import util.EditTextUtils;

public final class SearchConfirmClickListener implements View.OnClickListener {

    public final Launcher launcher;
    public final EditText urlInput;

    public SearchConfirmClickListener(Launcher launcher, EditText urlInput) {
        this.launcher = launcher;
        this.urlInput = urlInput;
    }

    @Override
    public void onClick(View v) {
        String query = EditTextUtils.getText(urlInput);
        // An empty input skips loading entirely, whichever button was pressed.
        if (StringUtils.isEmpty(query)) {
            launcher.noPicPopup.dismiss();
            return;
        }
        if (v.getId() == R.id.confirm_btn) {
            Launcher.loadUrlOrSearch(query, true);
        }
        launcher.noPicPopup.dismiss();
    }
}
