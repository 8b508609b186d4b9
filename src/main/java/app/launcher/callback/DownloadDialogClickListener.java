/*
 * Handles the buttons of the add-download dialog. Cancel closes the dialog. Add closes it and
 * hands the sanitized file name and URL, wrapped in a SaveBookmarkTask, to
 * launcher.checkPermissionAndSaveFile. Both paths clear launcher.downloadPopup, so the next dialog
 * has to be built afresh.
 */
package app.launcher.callback;

import android.view.View;
import android.widget.EditText;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import util.EditTextUtils;
import app.files.FileUtils;
import app.files.StringUtils;
import app.history.BrowserView;

public final class DownloadDialogClickListener implements View.OnClickListener {

    public final Launcher launcher;
    public final EditText nameInput;
    public final EditText urlInput;
    public final BrowserView browserView;

    public DownloadDialogClickListener(final Launcher launcher, final EditText nameInput, final EditText urlInput, final BrowserView browserView) {
        this.launcher = launcher;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.browserView = browserView;
    }

    @Override
    public void onClick(final View view) {
        // Both fields are read before the button id is checked, so this also runs on cancel. An
        // empty field becomes "" rather than null, and the name is passed through toSafeFileName.
        final String fileName = FileUtils.toSafeFileName(StringUtils.isEmpty(this.nameInput.getText()) ? "" : EditTextUtils.textOf(this.nameInput));
        final String url = !StringUtils.isEmpty(this.urlInput.getText()) ? EditTextUtils.textOf(this.urlInput) : "";
        final int id = view.getId();
        // Clicks from any other view id fall through without closing the dialog.
        if (id != R.id.add_dl_button) {
            if (id == R.id.cancel_dl_button) {
                this.launcher.downloadPopup.dismiss();
                this.launcher.downloadPopup = null;
            }
        } else {
            // The dialog is dismissed and its reference cleared around the permission request, so
            // SaveBookmarkTask must not rely on launcher.downloadPopup.
            this.launcher.downloadPopup.dismiss();
            this.launcher.checkPermissionAndSaveFile(new SaveBookmarkTask(this, fileName, url, this.browserView, this.nameInput, this.urlInput));
            this.launcher.downloadPopup = null;
        }
    }
}
