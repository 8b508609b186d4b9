/*
 * Search engine that pulls suggestions out of a raw response with a regex, and starts with
 * suggestions switched off.
 */
package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

public final class BilibiliSuggestEngine extends SearchEngine {
    /**
     * Captures every "value":"..." string in the text; matchGroups drops empty captures, so
     * "value":"" contributes nothing.
     */
    public static Pattern PATTERN = Pattern.compile("value\":\"([^\"]*)\"");

    public BilibiliSuggestEngine(String name, String url, String suggestUrl) {
        super(R.drawable.bilibili, name, url, suggestUrl, "");
        suggestEnabled = false;
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
