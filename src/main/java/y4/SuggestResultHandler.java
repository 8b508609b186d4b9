package y4;

import androidx.activity.n_2;

import app.files.ThreadUtils;
import app.http.HttpResponse;
import app.http.ResponseCallback;
import app.search3.SearchEngine;

import com.alvaza.browser.search.widget.SearchBoxLayout;

import java.util.List;

/**
 * The answer of an engine's suggest url for a search box: the engine parses the words out of it
 * and the box shows them as its word popup (none: the popup closes). A failed request shows
 * nothing.
 */
public final class SuggestResultHandler implements ResponseCallback {
    public final SearchBoxLayout searchBox;
    public final String url;
    public final SearchEngine engine;

    public SuggestResultHandler(SearchBoxLayout searchBox, String url, SearchEngine engine) {
        this.searchBox = searchBox;
        this.url = url;
        this.engine = engine;
    }

    @Override
    public void onResponse(HttpResponse response) {
    }

    // NetworkUtils.fetchText hands a 200 response to onError.
    @Override
    public void onError(HttpResponse response) {
        List<String> words = engine.getSuggestions(response.message);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (n_2.F(words)) {
                    searchBox.dismissSuggestWordPopup();
                } else {
                    searchBox.showSuggestWords(words);
                }
            }
        });
    }
}
