/*
 * Asks the user to confirm hiding a page element identified by a selector, then records and hides
 * it. run resolves the current tab's host before any popup appears. On confirm, host##selector is
 * added to launcher.markedAdStore and a hide script built by Clock2 runs in the current tab.
 */
package app.launcher.callback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.util2.Clock2;
import app.history.BrowserView;
import app.popup.PopupInfo;
import app.popup.anim.ConfirmListener;
import common.MarkedAdStore;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.Collections;

/**
 * 标记广告元素
 * 弹出确认对话框，确认后按 host##selector 记录到 MarkedAdStore，并在当前页面执行隐藏脚本
 */
public final class MarkAdElementTask implements Runnable {
    public final Launcher launcher;
    public final String selector;

    public MarkAdElementTask(Launcher launcher, String selector) {
        this.launcher = launcher;
        this.selector = selector;
    }

    @Override
    public final void run() {
        BrowserView webView = Launcher.getCurrentTab();
        // No tab, an empty URL or a URL without a host each end the task before a popup is built,
        // since the stored rule needs a host.
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        Context context = this.launcher;
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.isDestroyOnDismiss = true;
        String title = context.getString(R.string.mark_ad_element);
        // The confirm message embeds the selector through the string resource's format argument.
        String message = this.launcher.getString(R.string.mark_ad_confirm, this.selector);
        String cancel = this.launcher.getString(R.string.cancel);
        String ok = this.launcher.getString(R.string.popup_ok);
        ConfirmListener confirmListener = new ConfirmListener() {

            @Override
            public final void onConfirm() {
                MarkAdElementTask markAdElementTask = MarkAdElementTask.this;
                MarkedAdStore markedAdStore = markAdElementTask.launcher.markedAdStore;
                String selector = markAdElementTask.selector;
                // Locked on the store so the add and save do not interleave with other code that
                // also locks it.
                synchronized (markedAdStore) {
                    if (!TextUtils.isEmpty(host)) {
                        if (!TextUtils.isEmpty(selector)) {
                            // The rule key joins host and selector, e.g. host h with selector
                            // .banner gives h##.banner. save runs only when add reports a new
                            // entry, so marking the same element twice writes nothing.
                            if (markedAdStore.entries.add(host + "##" + selector)) {
                                markedAdStore.save();
                            }
                        }
                    }
                }
                // The hide script runs even when the entry already existed or the selector was
                // empty. It targets whichever tab is current when confirm is pressed.
                Launcher.getCurrentTab().evaluateJavascript(Clock2.buildHideElementsScript(Collections.singletonList(MarkAdElementTask.this.selector)), null);
                Toast.makeText(MarkAdElementTask.this.launcher, R.string.mark_ad_done, Toast.LENGTH_SHORT).show();
            }
        };
        ConfirmPopupView popupView = new ConfirmPopupView(context, 0);
        popupView.setTitleContent(title, message, null);
        popupView.cancelText = cancel;
        popupView.confirmText = ok;
        popupView.cancelListener = null;
        popupView.confirmListener = confirmListener;
        popupView.hideCancel = false;
        popupView.popupInfo = popupInfo;
        popupView.show();
    }
}
