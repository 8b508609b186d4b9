/*
 * Runs one of three list operations on the launcher, casting items per mode to History,
 * SniffResource or suggestion entries. For history deletion, each record goes to a background
 * HistoryDeleteTask while its tabs are closed at once on the calling thread. The selection then
 * moves to a usable tab and the tab UI is refreshed.
 */
package app.launcher.callback;

import android.widget.Toast;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.bookmark.data.History;
import app.bookmark.data.HistoryDeleteTask;
import search.LoadRequest;
import app.sniff.SniffResource;
import app.files.NetworkUtils;
import app.files.ThreadUtils;
import app.history.BrowserView;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 deletes history items (History) and closes their tabs, 1 downloads sniffed resources
 * (SniffResource); other modes replace the search panel's suggestion list.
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
            case 0: {
                Launcher mainActivity = launcher;
                List historyItems = items;

                for (Object object : historyItems) {
                    History wrapper = (History) object;
                    String url = wrapper.website;

                    ThreadUtils.runInBackground(new HistoryDeleteTask(wrapper));
                    mainActivity.closeTabs(LoadRequest.create(url, null));
                }

                // Selects the first tab whose getTransUrl value is not about:blank, under the
                // Launcher class lock, unless that tab is already current. For example, tabs
                // [blank, page, page] with currentIndex 0 select index 1. A null entry also ends
                // the scan, and if every tab is blank nothing changes.
                for (int i = 0, size = Launcher.tabs.size(); i < size; i++) {
                    BrowserView tiSimple;
                    if ((tiSimple = Launcher.tabs.get(i)) != null && NetworkUtils.isAboutBlank(tiSimple.getTransUrl(), false)) {
                        continue;
                    }
                    if (Launcher.currentIndex != i) {
                        synchronized (Launcher.class) {
                            Launcher.selectTab(i, true);
                        }
                    }
                    break;
                }

                // The tab list and count are refreshed even when the selection did not change.
                Launcher.tabManager.refresh();
                Launcher.updateTabCount();
                return;
            }
            case 1: {
                Launcher mainActivity = launcher;
                List sniffResources = items;

                for (Object object : sniffResources) {
                    final SniffResource status = (SniffResource) object;
                    mainActivity.downloadResourceWithCheck(status, false);
                }
                // The toast count is the list size, not how many downloads
                // downloadResourceWithCheck actually started.
                Toast.makeText(mainActivity, mainActivity.getString(R.string.sniff_download_started, sniffResources.size()), Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                // The contents are replaced in place, so suggestionAdapter keeps its list
                // reference and only needs to be notified.
                launcher.suggestionItems.clear();
                launcher.suggestionItems.addAll(items);
                launcher.suggestionAdapter.notifyDataSetChanged();
            }
        }
    }
}
