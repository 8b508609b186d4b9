/*
 * Handles a choice in the iciba word menu. Index 0 opens the m.iciba.com word page for the
 * selected text, and 1 hands the text to the Kingsoft app component when hasKingsoft is set. Both
 * indexes are saved to translateOpt, the same key DictSelectListener writes, and any other index
 * resets it to 0.
 */
package app.history;

import app.activity.DownloadActivity;
import app.files.ToastUtils;
import app.popup.anim.SelectListener;

import com.alvaza.browser.launcher3.Launcher;

public final class IcibaSelectListener implements SelectListener {
    public final TranslateMenuState state;

    public IcibaSelectListener(TranslateMenuState state) {
        this.state = state;
    }

    @Override
    public final void onSelect(int index, int itemId) {
        String url;
        switch (index) {
            case 0:
                url = "https://m.iciba.com/word?w={}";
                url = androidx.activity.n_2.v(url, this.state.text);
                Launcher.instance.openUrl(url);
                DownloadActivity.prefsEditor.putInt("translateOpt", 0).apply();
                break;
            case 1:
                if (this.state.hasKingsoft) {
                    ToastUtils.sendTextToComponent(this.state.text, "com.kingsoft", "com.kingsoft.SystemCopyMenuActivity");
                }
                DownloadActivity.prefsEditor.putInt("translateOpt", 1).apply();
                break;
            default:
                DownloadActivity.prefsEditor.putInt("translateOpt", 0).apply();
        }
    }
}
