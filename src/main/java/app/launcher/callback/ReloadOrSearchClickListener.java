/*
 * Address-bar action button. It loads what NetworkUtils.resolveUrl makes of the typed text, or
 * reloads the current tab when the bar is empty, and then closes the search panel.
 */
package app.launcher.callback;

import android.view.View;
import android.widget.EditText;

import com.alvaza.browser.launcher3.Launcher;

import util.EditTextUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;

public final class ReloadOrSearchClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public ReloadOrSearchClickListener(final Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(final View view) {
        final EditText addressBar = Launcher.urlInput;
        // With no address bar the click is ignored and the search panel stays open.
        if (addressBar == null) {
            return;
        }
        final String input = EditTextUtils.textOf(addressBar);
        // 地址栏有内容则打开，否则刷新当前页面
        if (StringUtils.isNotEmpty(input)) {
            this.launcher.loadRequest(NetworkUtils.resolveUrl(null, input));
        } else {
            Launcher.getCurrentTab().reload();
        }
        Launcher.closeSearchPanel();
    }
}
