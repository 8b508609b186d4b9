/*
 * Acts on a choice from the selected-text menu, branching on the item's string resource id rather
 * than its position. The choices are copy, share, search, a list of outside apps, or translation
 * and word lookup through translateType or wordType. The translate and word branches repeat the
 * DictSelectListener and IcibaSelectListener targets but write no preference, except that an
 * unknown type resets translateOpt to 0. Every selection, matched or not, then dismisses the
 * owner's text menu popup, empties selectedText and clears focus.
 */
package app.history;

import android.content.pm.ActivityInfo;

import app.activity.DownloadActivity;
import app.files.ToastUtils;
import app.popup.anim.SelectListener;
import app.popup.style.PopupConfig;
import search.LoadRequest;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.view.ActivityCenterListPopupView;
import com.dahai.browser.R;

import java.util.ArrayList;

public final class TextMenuListener implements SelectListener {
    public final FaviconTarget owner;
    public final String text;
    public final int translateType;
    public final boolean hasYoudao;
    public final boolean hasEudic;
    public final int wordType;
    public final boolean hasKingsoft;

    public TextMenuListener(FaviconTarget owner, String text, int translateType, boolean hasYoudao, boolean hasEudic, int wordType, boolean hasKingsoft) {
        this.owner = owner;
        this.text  = text;
        this.translateType = translateType;
        this.hasYoudao = hasYoudao;
        this.hasEudic = hasEudic;
        this.wordType = wordType;
        this.hasKingsoft = hasKingsoft;
    }

    @Override
    public final void onSelect(int index, int object) {
        // The switch runs on the second argument, the tapped item's R.string id.
        switch (object){
            case R.string.copy:
                ToastUtils.copyToClipboard(this.text);
                break;
            case R.string.more:
                ArrayList actitiviesList = ToastUtils.getNonBrowserActivities();
                // The external_app string and the number of activities found go to
                // androidx.activity.n_2.v to make the popup title.
                String str = androidx.activity.n_2.v(
                        this.owner.launcher.getString(R.string.external_app),
                        actitiviesList.size()
                );

                PopupConfig.PopupFactory factory = new PopupConfig.PopupFactory(this.owner.getContext());
                factory.options.offsetX = 800;
                factory.options.offsetY = 1600;
                factory.options.isTouchThrough = true;
                ActivityCenterListPopupView popup = factory.buildActivityCenterPopup(str, actitiviesList);

                // The text is copied to a final local so the anonymous listener can read it when a
                // row is picked later.
                final String text = this.text;
                popup.selectionListener = new SelectListener() {
                    @Override
                    public final void onSelect(int position, int itemId) {
                        String url = text;
                        ActivityCenterListPopupView view = popup;
                        ActivityInfo activityInfo;
                        // An out-of-range position sends the text with a null ActivityInfo.
                        if (position >= 0 && position < view.activities.size()) {
                            activityInfo = (ActivityInfo) view.activities.get(position);
                        } else {
                            activityInfo = null;
                        }

                        ToastUtils.sendTextToActivity(url, activityInfo);
                        // After sending, the owner's long-click builder gets autoOpenSoftInput
                        // TRUE again, the same reset PopupDismissListener performs; a null builder
                        // is skipped.
                        PopupConfig.PopupFactory factory = owner.longClickBuilder;
                        if (factory != null) {
                            factory.options.autoOpenSoftInput = Boolean.TRUE;
                        }
                    }
                };
                popup.show();
                break;
            case R.string.search:
                Launcher launcher = Launcher.instance;
                LoadRequest        request = LoadRequest.create(this.text, this.text);
                launcher.openRequest(request);
                break;
            case R.string.share:
                // Shares the current page URL along with the selected text.
                Launcher.shareText(this.owner.getUrl(), this.text);
                break;
            case R.string.translate:
                String url;
                // translateType uses the same 0 to 3 mapping as DictSelectListener: Youdao web,
                // Youdao app, Eudic web, Eudic app. The app cases do nothing when the matching
                // flag is false.
                switch (this.translateType) {
                    case 0:
                        url = "https://dict.youdao.com/w/eng/{}";
                        url = androidx.activity.n_2.v(url, this.text);
                        Launcher.instance.openUrl(url);
                        break;
                    case 1:
                        if (this.hasYoudao) {
                            ToastUtils.sendTextToComponent(this.text, "com.youdao.dict", "com.youdao.dict.activity.ProcessTextActivity");
                        }

                        break;
                    case 2:
                        url = "https://dict.eudic.net/dicts/en/{}";
                        url = androidx.activity.n_2.v(url, this.text);
                        Launcher.instance.openUrl(url);
                        break;
                    case 3:
                        if (this.hasEudic) {
                            ToastUtils.sendTextToComponent(this.text, "com.eusoft.eudic", "com.eusoft.dict.activity.dict.LightpeekActivity");
                        }

                        break;
                    default:
                        DownloadActivity.prefsEditor.putInt("translateOpt", 0).apply();
                }
                break;
            case R.string.word:
                // wordType follows IcibaSelectListener: 0 opens the iciba page, and 1 uses the
                // Kingsoft app when hasKingsoft is set.
                switch (this.wordType) {
                    case 0:
                        url = "https://m.iciba.com/word?w={}";
                        url = androidx.activity.n_2.v(url, this.text);
                        Launcher.instance.openUrl(url);
                        break;
                    case 1:
                        if (this.hasKingsoft) {
                            ToastUtils.sendTextToComponent(this.text, "com.kingsoft", "com.kingsoft.SystemCopyMenuActivity");
                        }

                        break;
                    default:
                        DownloadActivity.prefsEditor.putInt("translateOpt", 0).apply();
                }
                break;
        }

        // This cleanup runs for every item id, including ids that no case matches, and
        // selectedText ends up as the empty string.
        this.owner.textMenuPopup.dismiss();
        this.owner.selectedText = "";
        this.owner.clearFocus();
    }
}
