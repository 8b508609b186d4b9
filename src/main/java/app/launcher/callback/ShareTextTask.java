package app.launcher.callback;

import android.content.Intent;

import app.constants.ConstantHolder;
import app.history.FaviconTarget;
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
                String str = this.text;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", str);
                Launcher.instance.startActivity(intent);
                return;
            }
            default: {
                String str2 = this.text;
                String tag = FaviconTarget.TAG;
                Launcher.instance.openUrl(LoadRequest.create(str2, str2));
                return;
            }
        }
    }
}
