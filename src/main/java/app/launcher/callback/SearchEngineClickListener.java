/*
 * Shows the search-engine switch popup, anchored to the search field. On the first click, a
 * PopupFactory with fixed dp offsets and no shadow is built and cached on the launcher. Each click
 * reloads the engine list, builds a new SearchEngineAttachPopupView from that factory and stores
 * it in launcher.enginePopup. Choosing an engine reloads the current tab's search word through
 * that engine. The show callback sets a title that contains the decoded word.
 */
package app.launcher.callback;

import android.view.View;

import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ViewUtils;
import app.popup.PopupInfo;
import app.popup.anim.PopupListener;
import app.popup.anim.SelectListener;
import app.popup.style.PopupConfig;
import app.search3.SearchEngine;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.view.SearchEngineAttachPopupView;
import com.dahai.browser.R;

import java.net.URLDecoder;
import java.util.ArrayList;

public final class SearchEngineClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public SearchEngineClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        Launcher ctx = launcher;
        // The factory is built once and reused, so later clicks keep its first options, including
        // targetView.
        if (ctx.enginePopupBuilder == null) {
            PopupConfig.PopupFactory factory = new PopupConfig.PopupFactory(ctx);
            factory.options.hasShadowBg = false;
            factory.options.offsetX = ViewUtils.dpToPx(4.0f);
            PopupInfo options = factory.options;
            options.offsetY = ViewUtils.dpToPx(2.0f);
            options.targetView = ctx.searchText;
            ctx.enginePopupBuilder = factory;
        }

        // Engines are reloaded on every click from the current engineCategory. The select handler
        // below indexes into this same static list.
        Launcher.searchEngines = Launcher.loadSearchEngines(Launcher.engineCategory);
        Launcher ctx2 = launcher;
        ArrayList<SearchEngine> engines = Launcher.searchEngines;

        PopupConfig.PopupFactory factory2 = ctx2.enginePopupBuilder;
        SearchEngineAttachPopupView popup = new SearchEngineAttachPopupView(factory2.context);
        popup.engines = engines;
        popup.selectListener = popup.toggleListener;
        // The popup shares the factory's options object, so the animator set on those options
        // further down still reaches this popup.
        popup.popupInfo = factory2.options;
        popup.searchBox = null;
        ctx2.enginePopup = popup;

        Launcher ctx3 = launcher;
        SearchEngineAttachPopupView popup2 = ctx3.enginePopup;
        // This replaces the selectListener assigned a few lines above.
        popup2.selectListener = new SelectListener() {
            public void onSelect(int position, int stringId) {
                // Builds the URL for the chosen engine from the current tab's search word, loads
                // it, then closes the popup.
                SearchEngine engine = (SearchEngine) Launcher.searchEngines.get(position);
                launcher.loadRequest(NetworkUtils.resolveUrl(engine, Launcher.getCurrentTab().getSearchWord()));
                launcher.enginePopup.dismiss();
            }
        };
        popup2.editable = false;
        popup2.showTitle = true;
        popup2.highlightEnabled = false;

        PopupConfig.PopupFactory factory3 = ctx3.enginePopupBuilder;
        PopupListener animator = new PopupListener() {
            public void onShow(BasePopupView popupView) {
                // Only popups with showTitle set get a title, and showTitle is set to true above.
                if (launcher.enginePopup.showTitle) {
                    String s;
                    try {
                        String search = Launcher.getCurrentTab().getSearchWord();
                        // escape a lone '%' so that URLDecoder does not reject it
                        String encoded = StringUtils.isEmpty(search) ? "" : search.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                        // For example, 100% becomes 100%25 and decodes back to 100%, while a%20b
                        // keeps its escape and decodes to "a b". URLDecoder also turns + into a
                        // space.
                        s = URLDecoder.decode(encoded, "UTF-8");
                    } catch (Exception e) {
                        // If decoding still fails, the raw search word is used for the title.
                        s = Launcher.getCurrentTab().getSearchWord();
                        e.printStackTrace();
                    }
                    launcher.enginePopup.setTitle(androidx.activity.n_2.v(Launcher.instance.getString(R.string.shift_se_title), s));
                }
            }
        };
        // Set on the same options object the popup holds, just before show().
        factory3.options.animator = animator;
        launcher.enginePopup.show();
    }
}
