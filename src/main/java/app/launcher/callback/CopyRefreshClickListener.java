/*
 * Click handler for the copy and refresh buttons of the URL edit popup. It reads the edit field's
 * text, then copies it to the clipboard or loads it in the stored BrowserView depending on the
 * clicked view's id. It dismisses launcher.editUrlPopup afterwards.
 */
package app.launcher.callback;

import android.view.View;
import android.widget.EditText;

import app.files.ToastUtils;
import app.files.StringUtils;
import app.history.BrowserView;
import util.EditTextUtils;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

/**
 * 地址栏复制/刷新按钮点击监听器
 * 获取地址栏编辑框文本，复制按钮复制到剪贴板，刷新按钮加载该 URL
 */
public final class CopyRefreshClickListener implements View.OnClickListener {
    public final Launcher launcher;
    public final EditText urlField;
    public final BrowserView webView;

    public CopyRefreshClickListener(
            Launcher launcher,
            EditText editText2,
            BrowserView browserView) {
        this.launcher = launcher;
        this.urlField = editText2;
        this.webView = browserView;
    }

    @Override
    public final void onClick(View view) {
        String text = EditTextUtils.textOf(this.urlField);
        // Empty text skips both actions but still closes the popup.
        if (StringUtils.isEmpty(text)) {
            this.launcher.editUrlPopup.dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.copy_url_button:
                ToastUtils.copyToClipboard(text);
                break;
            case R.id.refresh_button:
                this.webView.loadUrl(text);
                break;
        }
        // Reached for either button and for any other id, so every click ends with the popup
        // dismissed.
        this.launcher.editUrlPopup.dismiss();
    }
}
