/*
 * Enter-key handler for the URL input. HTTP links whose guessed file name ends in .apk go to a
 * background DownloadTask. Any other non-empty input is resolved, loaded in the current tab, and
 * URL editing then ends.
 */
package app.launcher.callback;

import android.view.KeyEvent;
import android.view.View;

import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.ThreadUtils;
import com.alvaza.browser.launcher3.Launcher;

/**
 * 地址栏回车键监听器
 * 回车时：apk 链接交给后台任务处理；其余输入解析后在当前页面加载
 */
public final class UrlEnterKeyListener implements View.OnKeyListener {
    public final Launcher launcher;

    public UrlEnterKeyListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Empty input does nothing and the key is not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String url = Launcher.urlInput.getText().toString();
            if (url.length() > 0) {
                this.launcher.getClass();
                // isApk starts as the HTTP check and is then narrowed by the file-name test. A
                // guessed name App.APK still counts, since the name is lowercased first.
                boolean isApk = NetworkUtils.isHttpUrl(url);
                if (isApk) {
                    String guessFileName = FileUtils.guessFileName(url, null);
                    isApk = guessFileName.toLowerCase().endsWith(".apk");
                }
                if (isApk) {
                    Launcher launcher = this.launcher;
                    launcher.getClass();
                    // The download starts only on ACTION_DOWN, but the key is consumed for both
                    // down and up, so the field does not handle this Enter itself.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        ThreadUtils.runInBackground(new DownloadTask(launcher, url, true, 0));
                    }
                    return true;
                }
                // The input passes through NetworkUtils.resolveUrl and its url field is loaded.
                // This path returns false, leaving the key unconsumed.
                Launcher.getCurrentTab().loadUrl(NetworkUtils.resolveUrl(null, url).url);
                Launcher.exitUrlEditing();
            }
        }
        return false;
    }
}
