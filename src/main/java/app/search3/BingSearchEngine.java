package app.search3;

import androidx.annotation.DrawableRes;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.List;

/**
 * Search engine whose mode sets the constructor defaults and also decides where suggestions come
 * from.
 */
public final class BingSearchEngine extends SearchEngine {
    /**
     * The three-argument constructor sets 0 (and checked), the icon-first constructor sets 1 (with
     * suggestions off), and the last constructor takes whatever is passed; only 2 changes
     * getSuggestions.
     */
    public final int mode;

    @Override
    public List getSuggestions(String query) {
        // Mode 2 calls the launcher's shared suggest engine directly; every other mode uses the
        // base class method.
        switch (mode) {
            case 2:
                return Launcher.suggestEngine.getSuggestions(query);
            default:
                return super.getSuggestions(query);
        }
    }

    public BingSearchEngine(String name, String url, String suggestUrl) {
        super(name, R.drawable.bing, url, suggestUrl, "", true);
        mode = 0;
    }

    public BingSearchEngine(@DrawableRes int icon, String name, String url, String suggestUrl) {
        super(icon, name, url, suggestUrl, "");
        mode = 1;
        suggestEnabled = false;
    }

    public BingSearchEngine(String name, @DrawableRes int icon, String url, String suggestUrl, int mode) {
        super(icon, name, url, suggestUrl, "");
        this.mode = mode;
    }
}
