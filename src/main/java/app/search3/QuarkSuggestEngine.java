/*
 * Search engine, with suggestions on by default, that reads suggestions from quoted values by
 * regex.
 */
package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

public final class QuarkSuggestEngine extends SearchEngine {
    /**
     * Matches any key ending in w followed by a quoted value, so "w":"abc" yields abc.
     */
    public static Pattern PATTERN = Pattern.compile("w\":\"([^\"]*)\"");

    public QuarkSuggestEngine(String name, String url, String suggestUrl) {
        super(R.mipmap.quarkt, name, url, suggestUrl, "");
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
