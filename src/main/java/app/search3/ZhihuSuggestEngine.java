/*
 * Search engine whose suggestions are the non-empty "query" string values found by regex in the
 * raw response.
 */
package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

public final class ZhihuSuggestEngine extends SearchEngine {
    /**
     * For example, {"query":"a"},{"query":"b"} yields [a, b].
     */
    public static Pattern PATTERN = Pattern.compile("query\":\"([^\"]*)\"");

    public ZhihuSuggestEngine(String name, String url, String suggestUrl) {
        super(R.drawable.zhihu, name, url, suggestUrl, "");
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
