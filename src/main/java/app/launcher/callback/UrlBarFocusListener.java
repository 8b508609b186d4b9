/*
 * Focus handler for the URL input. On focus it fills in the current page URL and opens the soft
 * keyboard. On focus loss it hides the keyboard and leaves URL editing.
 */
package app.launcher.callback;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.util2.Clock2;
import app.files.NetworkUtils;
import com.alvaza.browser.launcher3.Launcher;

/**
 * 地址栏焦点变化监听器
 * 获取焦点时加载当前 URL 到地址栏并全选，弹出软键盘
 * 失去焦点时关闭键盘
 */
public final class UrlBarFocusListener implements View.OnFocusChangeListener {
    public final Launcher launcher;

    public UrlBarFocusListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        if (z) {
            String url = Launcher.getCurrentTab().getUrl();
            // A blank page leaves the field's existing text untouched. Otherwise the URL is
            // selected in full so typing replaces it.
            if (!NetworkUtils.isAboutBlank(url, false)) {
                Launcher.urlInput.setText(url);
                Launcher.urlInput.selectAll();
            }
            Context context = this.launcher;
            View input = Launcher.urlInput;
            // The input is made focusable and focus is re-requested before showSoftInput, since
            // the keyboard is shown only for a focused view.
            if (context != null && input != null) {
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(input, 0);
            }
            this.launcher.getClass();
            return;
        }
        Clock2.hideKeyboard(this.launcher, Launcher.urlInput);
        Launcher.exitUrlEditing();
    }
}
