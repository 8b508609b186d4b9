package com.android.launcher3;

import app.popup.style.PopupConfig;

import com.alvaza.browser.search.view.SearchSuggestWordAttachPopupView;
import com.alvaza.browser.search.widget.SearchBoxLayout;

import java.util.List;

// Runs one of several deferred actions, chosen by the tag, on the given target object.
public final class j0_2 implements Runnable {
    public final Object target;
    public final int tag;
    public final Object arg;

    public j0_2(Object target, int tag, Object arg) {
        this.target = target;
        this.tag = tag;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 7:
                // A resource sniffed on a tab joins the list the sniff popup reads.
                ((com.alvaza.browser.launcher3.Launcher) target).sniffResources.add((app.sniff.SniffResource) arg);
                break;
            case 13: {
                // A search box's word popup, built from its suggestWordBuilder; the popup's
                // listener fills in the words once it shows.
                SearchBoxLayout box = (SearchBoxLayout) target;
                PopupConfig.PopupFactory builder = box.suggestWordBuilder;
                SearchSuggestWordAttachPopupView popup = new SearchSuggestWordAttachPopupView(builder.context);
                popup.keywords = (List<String>) arg;
                popup.popupInfo = builder.options;
                popup.searchBox = box;
                box.suggestWordPopup = popup;
                popup.show();
                break;
            }
            default:
                break;
        }
    }
}
