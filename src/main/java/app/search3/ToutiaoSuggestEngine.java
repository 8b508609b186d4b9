/*
 * Search engine whose suggestions are the non-empty "keyword" string values found by regex in the
 * raw response.
 */
package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

public final class ToutiaoSuggestEngine extends SearchEngine {
    /**
     * For example, {"keyword":"a"},{"keyword":"b"} yields [a, b].
     */
    public static Pattern PATTERN = Pattern.compile("keyword\":\"([^\"]*)\"");

    public ToutiaoSuggestEngine(String name, String url, String suggestUrl) {
        super(R.drawable.toutiao, name, url, suggestUrl, "");
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
