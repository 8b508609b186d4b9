/*
 * Opens the search engine picker when the view is clicked, filled with the engines of the current
 * engine group.
 */
package app.launcher.callback;

import android.view.View;

import app.popup.style.PopupConfig;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.view.SearchEnginePopupView;

import java.util.ArrayList;

public final class SearchEnginePopupClick implements View.OnClickListener {
    public final Launcher launcher;

    public SearchEnginePopupClick(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        // The list is loaded again on every click, so changes to the group show up the next time
        // the picker opens.
        ArrayList listt = Launcher.loadSearchEngines(Launcher.searchEngineGroup);
        Launcher mainActivity = launcher;
        PopupConfig.PopupFactory popupBuilder = mainActivity.createPopupBuilder();
        // No shadow background is drawn behind the picker.
        popupBuilder.options.hasShadowBg = Boolean.FALSE;
        // Show the search engine picker filled with the current engine list
        SearchEnginePopupView popupView = new SearchEnginePopupView<>(popupBuilder.context);
        popupView.searchEngines.clear();
        popupView.searchEngines.addAll(listt);
        // The popup's own select listener serves as its item listener, and the builder's options
        // become its popup info before it is shown.
        popupView.itemSelectListener = popupView.popupSelectListener;
        popupView.popupInfo = popupBuilder.options;
        // Stored on the launcher first and then shown through that field, so the launcher holds
        // the open picker.
        mainActivity.searchEnginePopup = popupView;
        this.launcher.searchEnginePopup.show();
    }
}
