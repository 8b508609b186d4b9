/*
 * Startup work chosen by an action code: 2 finishes launcher startup, 3 shows the privacy-policy
 * popup, 4 deletes the WebView cache folder, and 1 or any other value does nothing. Case 3 wires
 * one PrivacyButtonListener to the popup's buttons. It stores the popup in privacyPopup, which
 * that listener reads.
 */
package app.launcher.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.constants.ConstantHolder;
import app.files.FileUtils;
import app.history.FaviconTarget;
import app.popup.style.PopupWindowHolder;
import search.LoadRequest;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.io.File;

/**
 * 启动器启动期任务 Runnable
 * 按 action 分发：隐私政策弹窗、清理 WebView 缓存目录等
 */
public final class LauncherStartupTask implements Runnable {
    public final int action;
    public final Launcher launcher;

    public LauncherStartupTask(Launcher launcher, int i) {
        this.action = i;
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1: {
                Launcher launcher = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                launcher.getClass();
                return;
            }
            case 2:
                this.launcher.finishStartup();
                return;
            case 3: {
                Launcher launcher2 = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                launcher2.getClass();
                // Inflated from Launcher.instance with a null parent; the view gets a parent only
                // once the PopupWindowHolder takes it as content.
                View inflate = LayoutInflater.from(Launcher.instance).inflate(R.layout.privacy_pop_window, null);
                LinearLayout content = (LinearLayout) inflate.findViewById(R.id.privacy_content);
                // An embedded page view is added to the privacy_content container. It loads the
                // bundled outline.html asset, and recordHistory is then switched off.
                FaviconTarget webView = new FaviconTarget(launcher2, false);
                content.addView(webView);
                webView.embedded = true;
                webView.loadRequest(LoadRequest.create("file:///android_asset/doc/outline.html", null));
                webView.recordHistory = false;
                webView.applySettings();
                webView.setVisibility(View.VISIBLE);
                // One listener instance serves all three buttons and tells them apart by the
                // clicked view's id.
                PrivacyButtonListener buttonListener = new PrivacyButtonListener(launcher2);
                inflate.findViewById(R.id.privacy_no).setOnClickListener(buttonListener);
                inflate.findViewById(R.id.privacy_confirm).setOnClickListener(buttonListener);
                inflate.findViewById(R.id.exit_button).setOnClickListener(buttonListener);
                Launcher launcher3 = Launcher.instance;
                PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(launcher3);
                // useDefaultStyle is turned off before the content is set and the popup is built.
                builder.holder.useDefaultStyle = false;
                builder.setContentView(inflate);
                PopupWindowHolder popup = builder.build();
                // The popup is shown over launcher2.rootView but stored on Launcher.instance.
                // PrivacyButtonListener ignores clicks while privacyPopup is still null.
                popup.show(launcher2.rootView, 0);
                launcher3.privacyPopup = popup;
                return;
            }
            case 4: {
                Context context = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                // Removes the WebView folder under the app cache directory together with all its
                // contents.
                FileUtils.deleteRecursively(new File(context.getCacheDir(), "WebView"));
                return;
            }
            default:
                return;
        }
    }
}
