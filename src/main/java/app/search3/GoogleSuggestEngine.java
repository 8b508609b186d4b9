package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Search engine, not checked by default, whose suggestions are regex matches on the raw response.
 */
public final class GoogleSuggestEngine extends SearchEngine {
    /**
     * Captures the first string after each opening bracket, so ["ab",["abc","abd"]] yields ab and
     * abc.
     */
    public static Pattern PATTERN = Pattern.compile("\\[\"([^\"]*)\"");

    public GoogleSuggestEngine(String name, String url, String suggestUrl) {
        super(name, R.drawable.google, url, suggestUrl, "", false);
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
