/*
 * Runnable with two jobs picked by kind: kind 0 adds a launcher shortcut, kind 1 starts a file
 * download from the dialog's inputs and hides the keyboard. Both jobs pack their arguments into
 * the same five generic fields, so run() casts them back according to kind. LaunchTask posts kind
 * 0 to the main thread.
 */
package app.launcher.callback;

import android.widget.EditText;

import com.alvaza.browser.launcher3.Launcher;

import app.activity.DownloadActivity;
import app.files.FileUtils;
import app.files.StringUtils;
import app.util2.Clock2;
import app.bookmark.data.Download;
import app.launcher2.MaintenanceTask;
import search.LoadRequest;

public final class DialogTask implements Runnable {

    /** 任务类型：0=Launcher 1=开始下载 */
    public final int kind;

    /** Launcher / 下载链接 */
    public final Object launcherOrUrl;

    /** Integer / Download */
    public final Object indexOrDownload;

    /** 快捷方式文本 / 文件名 */
    public final String name;

    /** LoadRequest / 链接输入框 */
    public final Object requestOrUrlInput;

    /** Integer / 文件名输入框 */
    public final Object typeOrNameInput;

    /**
     * Kind 0: the fields hold the Launcher, shortcut index, text, LoadRequest and type, which
     * run() passes straight to addShortcut.
     */
    public DialogTask(final Launcher launcher, final Integer index, final String name, final LoadRequest request, final Integer type) {
        this.kind = 0;
        this.launcherOrUrl = launcher;
        this.indexOrDownload = index;
        this.name = name;
        this.requestOrUrlInput = request;
        this.typeOrNameInput = type;
    }

    /**
     * Kind 1: the name input goes into typeOrNameInput and the URL input into requestOrUrlInput,
     * the reverse of what the argument order suggests.
     */
    public DialogTask(final String name, final String url, final Download download, final EditText nameInput, final EditText urlInput) {
        this.kind = 1;
        this.name = name;
        this.launcherOrUrl = url;
        this.indexOrDownload = download;
        this.typeOrNameInput = nameInput;
        this.requestOrUrlInput = urlInput;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final Launcher launcher = (Launcher) this.launcherOrUrl;
                final Integer index = (Integer) this.indexOrDownload;
                final String name = this.name;
                final LoadRequest request = (LoadRequest) this.requestOrUrlInput;
                final Integer type = (Integer) this.typeOrNameInput;
                launcher.addShortcut(index, name, request, type, false);
                return;
            }
            // Any kind other than 0 takes this path; only the two constructors set kind, to 0 or
            // 1, so this is the kind 1 download path.
            default: {
                final String fileName = this.name;
                final String url = (String) this.launcherOrUrl;
                final Download download = (Download) this.indexOrDownload;
                final EditText nameInput = (EditText) this.typeOrNameInput;
                final EditText urlInput = (EditText) this.requestOrUrlInput;
                // Both file name and URL must be non-empty, otherwise nothing is downloaded and
                // the keyboard stays open. The saved path is the download directory and the file
                // name joined by plain string concatenation.
                if (StringUtils.isNotEmpty(fileName)
                        && StringUtils.isNotEmpty(url)) {
                    DownloadActivity.startDownloadTask(fileName, FileUtils.getDownloadDir() + fileName, url, download.srcTitle, download.srcUrl, null, new MaintenanceTask(4));
                    Clock2.hideKeyboard(Launcher.context, nameInput);
                    Clock2.hideKeyboard(Launcher.context, urlInput);
                }
                return;
            }
        }
    }
}
