/*
 * Handles a choice in the dictionary menu for selected text. Index 0 opens the Youdao web
 * dictionary, 1 hands the text to the Youdao app, 2 opens the Eudic web dictionary and 3 hands it
 * to the Eudic app. Each index is also written to the translateOpt preference, and any other index
 * resets that preference to 0.
 */
package app.history;

import app.activity.DownloadActivity;
import app.files.ToastUtils;
import app.popup.anim.SelectListener;

import com.alvaza.browser.launcher3.Launcher;

public final class DictSelectListener implements SelectListener {
    public final TranslateMenuState state;

    public DictSelectListener(TranslateMenuState state) {
        this.state = state;
    }

    @Override
    public final void onSelect(int index, int itemId) {
        String url;
        switch (index) {
            case 0:
                DownloadActivity.prefsEditor.putInt("translateOpt", 0).apply();
                url = "https://dict.youdao.com/w/eng/{}";
                // The {} template and the text from the shared TranslateMenuState go to
                // androidx.activity.n_2.v, and its result is the URL that gets opened.
                url = androidx.activity.n_2.v(url, this.state.text);
                Launcher.instance.openUrl(url);
                break;

            case 1:
                // The app is called only when hasYoudao is set, but index 1 is saved either way;
                // case 3 works the same with hasEudic.
                if (this.state.hasYoudao) {
                    ToastUtils.sendTextToComponent(this.state.text, "com.youdao.dict", "com.youdao.dict.activity.ProcessTextActivity");
                }
                DownloadActivity.prefsEditor.putInt("translateOpt", 1).apply();
                break;
            case 2:
                url = "https://dict.eudic.net/dicts/en/{}";
                url = androidx.activity.n_2.v(url, this.state.text);
                Launcher.instance.openUrl(url);
                DownloadActivity.prefsEditor.putInt("translateOpt", 2).apply();
                break;
            case 3:
                if (this.state.hasEudic) {
                    ToastUtils.sendTextToComponent(this.state.text, "com.eusoft.eudic", "com.eusoft.dict.activity.dict.LightpeekActivity");
                }
                DownloadActivity.prefsEditor.putInt("translateOpt", 3).apply();
                break;
            default:
                DownloadActivity.prefsEditor.putInt("translateOpt", 0).apply();
        }
    }
}
