/*
 * Opens the ad-marking menu popup over the current tab. run() first checks that a tab is open and
 * that its URL has a host. It then builds popup options that are touch-through and have no shadow.
 * Finally it shows a MarkAdMenuPopupView whose listener hands back this task, so the popup can
 * reach launcher and query through it.
 */
package app.launcher.callback;

import android.net.Uri;
import android.text.TextUtils;

import app.history.BrowserView;
import app.popup.PopupInfo;
import com.alvaza.browser.adblock.MarkAdMenuPopupView;
import com.alvaza.browser.launcher3.Launcher;

public final class AdMarkMenuTask implements Runnable {

    public final Launcher launcher;
    public final String query;

    public AdMarkMenuTask(Launcher launcher, String query) {
        this.launcher = launcher;
        this.query = query;
    }

    @Override
    public void run() {
        BrowserView tv = Launcher.getCurrentTab();
        if (tv == null) return;
        String url = tv.getUrl();
        if (TextUtils.isEmpty(url)) return;
        // getHost returns null for URLs without an authority, such as about:blank, which ends
        // run() here. The host is only checked and is never used afterwards.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) return;

        Launcher ctx = launcher;
        final PopupInfo info = new PopupInfo();
        info.isTouchThrough = true;
        info.hasShadowBg = false;
        final MarkAdMenuPopupView popup = new MarkAdMenuPopupView(ctx,
                new MarkAdMenuHandler() {
                    @Override
                    public AdMarkMenuTask getTask() {
                        return AdMarkMenuTask.this;
                    }
                });
        popup.popupInfo = info;
        popup.show();
    }

    /** The menu's listener: hands the menu the task, whose query is the marked element. */
    public interface MarkAdMenuHandler extends MarkAdMenuPopupView.MenuActionListener {
        AdMarkMenuTask getTask();
    }
}
