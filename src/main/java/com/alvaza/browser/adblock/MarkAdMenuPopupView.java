/*
 * Shows a centered two-button menu used while marking ads on a page. The mark button closes the
 * popup and, when the handler's task carries a non-empty element query, posts a MarkAdElementTask
 * to the launcher's UI thread. The exit button closes the popup and takes the current tab out of
 * mark-ad mode, then calls the page's cancelMarkAd function if the page defines one.
 */
package com.alvaza.browser.adblock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.history.BrowserView;
import app.launcher.callback.AdMarkMenuTask;
import app.launcher.callback.AdMarkMenuTask.MarkAdMenuHandler;
import app.launcher.callback.MarkAdElementTask;

public class MarkAdMenuPopupView extends CenterPopupView {

    public MenuActionListener listener;
    public int layoutId;

    public MarkAdMenuPopupView(final Context context, MarkAdMenuHandler listener) {
        super(context);
        layoutId = R.layout.mark_ad_menu_popupview;
        // Stored under the MenuActionListener type; the mark button casts it back to
        // MarkAdMenuHandler to reach its task.
        this.listener = listener;
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return layoutId;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        TextView markAdBtn  = findViewById(R.id.markAdMenuMark);
        TextView escapeBtn  = findViewById(R.id.markAdMenuExit);

        markAdBtn.setText(R.string.mark_ad_mark_action);
        escapeBtn.setText(R.string.exit_mark_ad_mode);

        markAdBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissed first, so the popup closes whether or not a task is posted.
                        dismiss();
                        if (listener != null) {
                            AdMarkMenuTask task = ((MarkAdMenuHandler)listener).getTask();
                            Launcher launcher = task.launcher;
                            String markedElement = task.query;
                            if (!TextUtils.isEmpty(markedElement) && !TextUtils.isEmpty(markedElement)) {
                                launcher.runOnUiThread(new MarkAdElementTask(launcher, markedElement));
                            }
                        }
                    }
                }
        );

        escapeBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // Nothing is done to the tab unless a handler was supplied at
                        // construction, although the handler itself is not used in this branch.
                        if (listener != null) {
                            BrowserView browserView = Launcher.getCurrentTab();
                            if (browserView != null) {
                                browserView.setMarkAdMode(false);
                                // The script checks that window.cancelMarkAd exists before calling
                                // it, so pages without it are not affected; no result callback is
                                // passed.
                                browserView.evaluateJavascript("(function(){if(window.cancelMarkAd){window.cancelMarkAd();}}());", null);
                            }
                        }
                    }
                }
        );
    }

    public interface MenuActionListener {

    }
}
