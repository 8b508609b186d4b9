/*
 * Click handler that shows a popup listing the blocked requests of the current tab. A PopupFactory
 * is built lazily on the first click and kept on the launcher. Each click then builds a new
 * BlockingInfoAttachPopupView over the tab's match-result map and stores it in
 * launcher.blockingPopup. The popup is shown only when that map has entries.
 */
package app.launcher.callback;

import android.view.View;

import app.files.ViewUtils;
import app.popup.anim.PopupListener;
import app.popup.style.PopupConfig;
import com.alvaza.browser.adblock.blocking.BlockingInfoAttachPopupView;
import com.alvaza.browser.adblockclient.MatchResult;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;

import java.util.LinkedHashMap;

/**
 * 拦截信息按钮点击监听器
 * 首次点击初始化拦截信息面板配置，之后创建面板，有拦截记录时弹出显示
 */
public final class BlockingInfoClickListener implements View.OnClickListener {
    public final Launcher launcher;

    public BlockingInfoClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        Launcher launcher1 = this.launcher;
        // The factory and its options are created once and reused by later clicks. The options
        // turn off the shadow, anchor to the URL input and shift the popup 2 dp right and 4 dp
        // down.
        if (launcher1.blockingPopupFactory == null) {
            PopupConfig.PopupFactory popupFactory = new PopupConfig.PopupFactory(launcher1);
            popupFactory.options.hasShadowBg = Boolean.FALSE;
            popupFactory.options.offsetY = ViewUtils.dpToPx(4.0f);
            popupFactory.options.offsetX = ViewUtils.dpToPx(2.0f);
            popupFactory.options.targetView = Launcher.urlInput;
            launcher1.blockingPopupFactory = popupFactory;
        }
        Launcher launcher = this.launcher;
        PopupConfig.PopupFactory popupFactory2 = launcher.blockingPopupFactory;
        LinkedHashMap<String, MatchResult> map = Launcher.getCurrentTab().getBlockingInfo().matchResults;
        popupFactory2.getClass();
        BlockingInfoAttachPopupView blockingInfoAttachPopupView = new BlockingInfoAttachPopupView(popupFactory2.context);
        blockingInfoAttachPopupView.matchResults = map;
        // The popup shares the factory's options object, so the animator assigned to those options
        // just below still reaches this popup and refreshes its info on show.
        blockingInfoAttachPopupView.popupInfo = popupFactory2.options;
        launcher.blockingPopup = blockingInfoAttachPopupView;
        this.launcher.blockingPopupFactory.options.animator = new PopupListener() {
            @Override
            public final void onShow(BasePopupView basePopupView) {
                BlockingInfoClickListener.this.launcher.blockingPopup.refreshInfo();
            }
        };
        // With zero matches the popup is still built and stored in launcher.blockingPopup, but
        // show is never called.
        if (Launcher.getCurrentTab().getBlockingInfo().matchResults.size() > 0) {
            this.launcher.blockingPopup.show();
        }
    }
}
