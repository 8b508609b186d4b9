/*
 * Handles both buttons of the add-download dialog. On any click it reads the name and URL fields
 * first. Cancel then only dismisses the dialog. Add dismisses it and passes the collected values,
 * the download task and both fields to the activity's permission check, which saves the file.
 */
package app.allapps.menu;

import android.view.View;
import android.widget.EditText;

import app.bookmark.data.Download;
import app.files.FileUtils;
import app.files.StringUtils;
import app.launcher.callback.DialogTask;
import util.EditTextUtils;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

/**
 * Explicit click listener for the "Add Download" dialog (cancel/confirm buttons).
 */
public final class AddDownloadClickListener implements View.OnClickListener {

    public final AllAppsContainerView container;
    public final EditText nameInput;
    public final EditText urlInput;
    public final Download task;

    public AddDownloadClickListener(AllAppsContainerView container, EditText nameInput,
                                    EditText urlInput, Download task) {
        this.container = container;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // An empty field yields "" instead of its text. The name is then passed through
        // toSafeFileName before any use.
        String fileName = StringUtils.isEmpty(nameInput.getText()) ? "" : EditTextUtils.textOf(nameInput);
        fileName = FileUtils.toSafeFileName(fileName);
        String fileUrl = StringUtils.isEmpty(urlInput.getText()) ? "" : EditTextUtils.textOf(urlInput);
        // The inputs are read before the id check, so the cancel path reads them too even though
        // it uses neither. Clicks on views with any other id do nothing.
        switch (v.getId()) {
            case R.id.cancel_dl_button:
                container.addDownloadDialog.dismiss();
                break;
            case R.id.add_dl_button:
                container.addDownloadDialog.dismiss();
                // The dialog is dismissed first. The save runs only after the permission check
                // accepts the DialogTask.
                container.activity.checkPermissionAndSaveFile(
                        new DialogTask(fileName, fileUrl, task, nameInput, urlInput));
                break;
        }
    }
}
