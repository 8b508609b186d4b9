package app.launcher2;

import app.files.FileUtils;

import com.alvaza.browser.web.dialog.SettingBottomPopup;

import java.io.OutputStream;

/**
 * Writes a file's content into the stream FileUtils.saveToDownloads opens. Kind 9 (target: the
 * settings popup) writes the backup zip.
 */
public final class ErrorTask implements FileUtils.StreamWriter {
    public final int kind;
    public final Object target;

    public ErrorTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void write(OutputStream outputStream) {
        switch (kind) {
            case 9:
            default:
                SettingBottomPopup.writeBackupZip(outputStream);
        }
    }
}
