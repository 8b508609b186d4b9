/*
 * Runnable that hands a string on. Action 0 sends it as plain text through an ACTION_SEND intent,
 * and any other action opens it as a URL through Launcher.instance.openUrl.
 */
package app.launcher.callback;

import android.content.Intent;

import search.LoadRequest;
import com.alvaza.browser.launcher3.Launcher;

public final class ShareTextTask implements Runnable {
    public final int action;
    public final String text;

    public ShareTextTask(String text, int action) {
        this.action = action;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", this.text);
                // Started directly from the static Launcher.instance, without a chooser.
                Launcher.instance.startActivity(intent);
                return;
            }
            default: {
                // The text is passed as both arguments of LoadRequest.create.
                Launcher.instance.openUrl(LoadRequest.create(this.text, this.text));
                return;
            }
        }
    }
}
