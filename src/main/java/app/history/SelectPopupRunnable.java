/*
 * Shows the text-selection menu for the owner's target: any visible menu popup is dismissed, and
 * when there is selected text a new attach-list popup is built with six entries. Before building
 * it, the run reads the saved translate option and checks which dictionary apps are installed. It
 * then hands the adjusted option, the app flags and the label arrays to TextMenuListener and
 * TranslateMenuState. The new popup replaces textMenuPopup, so the next run dismisses it first.
 */
package app.history;

import android.content.pm.ActivityInfo;

import app.activity.DownloadActivity;
import app.files.ToastUtils;
import app.files.StringUtils;
import app.files.ViewUtils;
import app.popup.PopupInfo;
import app.popup.anim.PopupAlignment;
import app.popup.style.PopupConfig;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.dahai.browser.R;

public final class SelectPopupRunnable implements Runnable {

    public final FaviconTarget.Listener owner;

    public SelectPopupRunnable(FaviconTarget.Listener listener) {
        owner = listener;
    }

    @Override
    public final void run() {
        FaviconTarget errorTask = owner.errorTask;
        BasePopupView basePopupView = errorTask.textMenuPopup;
        // Dismissed before the field is overwritten below; otherwise the old popup would stay on
        // screen with textMenuPopup no longer pointing at it.
        if (basePopupView != null && basePopupView.isShow()) {
            errorTask.textMenuPopup.dismiss();
        }
        if (!StringUtils.isEmpty(errorTask.selectedText)) {
            String text = errorTask.selectedText;
            // Labels and icons are parallel arrays: icon n belongs to label n, so both must keep
            // six entries.
            final Integer[] labels = {
                    R.string.copy,
                    R.string.search,
                    R.string.translate,
                    R.string.word,
                    R.string.share,
                    R.string.more,
            };
            final int[] icons = {
                    R.mipmap.ic_touming, R.mipmap.ic_touming, R.mipmap.more_gray50, R.mipmap.more_gray50, R.mipmap.ic_touming, R.mipmap.ic_touming};
            // 0 is passed as the fallback value when no option is stored.
            int savedOption = DownloadActivity.prefs.getInt("translateOpt", 0);
            ActivityInfo youdaoInfo = ToastUtils.findActivityByPackage("youdao.dict");
            ActivityInfo eudicInfo = ToastUtils.findActivityByPackage("eusoft.eudic");
            boolean hasYoudao;
            if (youdaoInfo != null) {
                hasYoudao = true;
            } else {
                hasYoudao = false;
            }
            boolean hasEudic;
            if (eudicInfo != null) {
                hasEudic = true;
            } else {
                hasEudic = false;
            }
            // Adjust the saved translate option to the dictionary apps that are installed
            int translateType;
            // Saved 0 picks the Youdao app (1) if it is present, else the Eudic app (3), else 0.
            // Saved 1 drops to 0 without Youdao, and saved 3 drops to 2 without Eudic. Any other
            // value, such as 2, is kept. Types 1 and 3 match the positions of the app entries in
            // translateText.
            if (savedOption == 0) {
                if (hasYoudao) {
                    translateType = 1;
                } else if (!hasEudic) {
                    translateType = 0;
                } else {
                    translateType = 3;
                }
            } else if (savedOption == 1) {
                translateType = hasYoudao ? 1 : 0;
            } else if (savedOption == 3) {
                if (!hasEudic) {
                    translateType = 2;
                } else {
                    translateType = 3;
                }
            } else {
                translateType = savedOption;
            }
            // The app entries switch to their "_no" labels when the matching app is missing, so
            // the array keeps four positions.
            Integer[] translateText = {
                    R.string.youdao_web,
                    hasYoudao ? R.string.youdao_app : R.string.youdao_app_no,
                    R.string.oulu_web,
                    hasEudic ? R.string.oulu_app : R.string.oulu_app_no,
            };
            int wordType;
            // Only the Kingsoft package is checked: wordType is 1 when it is found, else 0.
            if (ToastUtils.findActivityByPackage("com.kingsoft") != null) {
                wordType = 1;
            } else {
                wordType = 0;
            }
            // wordType and hasKingsoft carry the same fact, and both are handed to the listeners.
            boolean hasKingsoft = wordType != 0;
            Integer[] cibaText = {
                    R.string.ciba_web,
                    hasKingsoft ? R.string.ciba_app : R.string.youdao_app_no
            };
            PopupConfig.PopupFactory popupFactory = errorTask.longClickBuilder;
            // The popup opens above its anchor (Top), with a bottom margin of 15 dp converted to
            // pixels, set on the factory's options before building.
            int position = ViewUtils.dpToPx(15.0f);
            PopupInfo popupInfo = popupFactory.options;
            popupInfo.marginBottom = position;
            popupInfo.callback = PopupAlignment.Top;
            (errorTask.textMenuPopup = popupFactory.buildAttachListPopup(labels, icons, -1, false,
                    new TextMenuListener(errorTask, text, translateType, hasYoudao, hasEudic, wordType, hasKingsoft),
                    new TranslateMenuState(errorTask, translateText, translateType, text, hasYoudao, hasEudic, cibaText, wordType, hasKingsoft),
                    R.layout.popup_text_select_adapter_text)).show();
        }
    }

}
