/*
 * Translation step picked by kind: kind 0 passes the view to Launcher.translatePage, and any other
 * kind shows the run-translation tip toast and then starts the view's own runTranslation().
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.files.ToastUtils;
import app.history.BrowserView;

public final class TranslateTask implements Runnable {

    public final int kind;

    public final BrowserView browserView;

    public TranslateTask(final BrowserView browserView, final int kind) {
        this.kind = kind;
        this.browserView = browserView;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Launcher.translatePage(this.browserView);
                return;
            }
            default: {
                final BrowserView view = this.browserView;
                // The toast is shown before the translation starts.
                ToastUtils.showResourceToast(R.string.run_translate_tip);
                view.runTranslation();
                return;
            }
        }
    }
}
