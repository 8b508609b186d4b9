package callbacks;

import com.alvaza.browser.sniff.SniffMultiSelectPopup;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import app.activity.BaseActivity;
import app.files.FileUtils;
import app.popup.anim.ConfirmListener;

/**
 * One class serving several callback interfaces; kind picks the job and launcher is what it works
 * on. Kind 9 is the storage tip's agree button (a BaseActivity), kind 12 writes the exported
 * bookmarks (the page's text), and the sniff popup keeps one holding the Launcher as its callback (kind 0).
 */
public final class ContextHolder implements ConfirmListener, FileUtils.StreamWriter, SniffMultiSelectPopup.SniffCallback {
    public final int kind;
    public final Object launcher;

    public ContextHolder(int kind, Object launcher) {
        this.kind = kind;
        this.launcher = launcher;
    }

    @Override
    public final void onConfirm() {
        BaseActivity.requestStoragePermissionFor((BaseActivity) this.launcher);
    }

    @Override
    public final void write(OutputStream outputStream) {
        try {
            outputStream.write(((String) this.launcher).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
