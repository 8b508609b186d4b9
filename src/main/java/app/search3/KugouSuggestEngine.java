/*
 * Search engine, with suggestions off by default, that reads suggestions from "HintInfo" string
 * values using a regex.
 */
package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

public final class KugouSuggestEngine extends SearchEngine {
    /**
     * Each "HintInfo":"x" pair contributes x; empty values are dropped by matchGroups.
     */
    public static Pattern PATTERN = Pattern.compile("HintInfo\":\"([^\"]*)\"");

    public KugouSuggestEngine(String name, String url, String suggestUrl) {
        super(R.drawable.kugou, name, url, suggestUrl, "");
        suggestEnabled = false;
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
