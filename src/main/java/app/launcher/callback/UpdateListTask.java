package app.launcher.callback;

import android.widget.Toast;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.sniff.SniffResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 1 downloads sniffed resources (items must hold SniffResource); other modes replace the
 * search panel's suggestion list.
 */
public final class UpdateListTask implements Runnable {

    public final int mode;
    public final Launcher launcher;
    public final List items;

    public UpdateListTask(Launcher launcher, ArrayList items, int mode) {
        this.mode = mode;
        this.launcher = launcher;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                Launcher mainActivity = launcher;
                List sniffResources = items;

                for (Object object : sniffResources) {
                    final SniffResource status = (SniffResource) object;
                    mainActivity.downloadResourceWithCheck(status, false);
                }
                // The toast count is items.size(), regardless of what each download call did.
                Toast.makeText(mainActivity, mainActivity.getString(R.string.sniff_download_started, sniffResources.size()), Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                // Clear then addAll keeps the same list instance the adapter holds before it is
                // notified.
                launcher.suggestionItems.clear();
                launcher.suggestionItems.addAll(items);
                launcher.suggestionAdapter.notifyDataSetChanged();
            }
        }
    }
}
