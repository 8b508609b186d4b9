/*
 * Starts a download from the dialog's inputs when both url and title are non-empty, then hides the
 * keyboard for both edit fields and clears launcher.pendingFileName. The source page is item, or
 * the current tab when item is null; its title and URL are passed to
 * DownloadActivity.startDownloadTask along with a LauncherActionTask(4).
 */
package app.launcher.callback;

import android.widget.EditText;

import com.alvaza.browser.launcher3.Launcher;

import app.activity.DownloadActivity;
import app.util2.Clock2;
import app.launcher2.LauncherActionTask;
import app.files.FileUtils;
import app.files.StringUtils;
import app.history.BrowserView;

public final class SaveBookmarkTask implements Runnable {

    public final DownloadDialogClickListener parent;

    public final String url;

    public final String title;

    public final BrowserView item;

    public final EditText urlEdit;

    public final EditText nameEdit;

    public SaveBookmarkTask(DownloadDialogClickListener listener, String url, String title, BrowserView item,
                     EditText urlEdit, EditText nameEdit) {
        this.parent = listener;
        this.url = url;
        this.title = title;
        this.item = item;
        this.urlEdit = urlEdit;
        this.nameEdit = nameEdit;
    }

    @Override
    public final void run() {
        DownloadDialogClickListener downloadDialogClickListener = this.parent;
        String url = this.url;
        String fileName = this.title;
        BrowserView current = this.item;
        EditText saveDirEditTex = this.urlEdit;

        EditText fileEditText = this.nameEdit;
        // If either value is empty nothing happens: there is no download, the keyboard stays up
        // and pendingFileName is kept.
        if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(fileName)) {
            // The path is plain concatenation with no separator added; a download dir of "/d/" and
            // a url of "x.zip" give "/d/x.zip".
            String savePath = FileUtils.getDownloadDir() + url;
            LauncherActionTask startTask = new LauncherActionTask(4);
            BrowserView tiSimple3 = current == null ? Launcher.getCurrentTab() : current;
            String currentUrl = tiSimple3.getUrl();

            DownloadActivity.startDownloadTask(url, savePath, fileName, tiSimple3.getTitle(), currentUrl, null, startTask);

            // Hide keyboard
            Clock2.hideKeyboard(downloadDialogClickListener.launcher, saveDirEditTex);
            Clock2.hideKeyboard(downloadDialogClickListener.launcher, fileEditText);
            downloadDialogClickListener.launcher.pendingFileName = "";
        }
    }
}
