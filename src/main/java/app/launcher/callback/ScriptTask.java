/*
 * Acts on one browser tab, picked by mode. Mode 0 injects Launcher.captchaScript into the tab with
 * the launcher's captcha keywords filled in, using a DefaultErrorTask as the result callback. Any
 * other mode removes the tab and loads its URL again through the launcher.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;

import search.LoadRequest;
import app.history.BrowserView;

public final class ScriptTask implements Runnable {

    public final int mode;

    public final Launcher launcher;

    public final BrowserView item;

    public ScriptTask(Launcher launcher, BrowserView item, int mode) {
        this.mode = mode;
        this.launcher = launcher;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Launcher mainActivity = launcher;
                BrowserView tiSimple = item;

                if (tiSimple == null) {
                    return;
                }
                // String.replace substitutes every "<<CAPTCHA_KW>>" placeholder in the script, not
                // just the first.
                tiSimple.evaluateJavascript(Launcher.captchaScript.replace("<<CAPTCHA_KW>>", Launcher.getCaptchaKeywords(mainActivity)), new DefaultErrorTask(mainActivity, tiSimple));
                boolean captchaFlag = Launcher.captchaState[0];
                return;
            }
            default: {
                Launcher mainActivity = launcher;
                BrowserView local_item = item;

                // This branch has no null check, so item must be non-null here.
                Launcher.removeTab(local_item);
                mainActivity.loadRequest(LoadRequest.create(local_item.getUrl(), null));
            }
        }
    }
}
