/*
 * Search engine, with suggestions off by default, that cuts suggestion words out of a raw text
 * response using a regex.
 */
package app.search3;

import com.dahai.browser.R;

import java.util.List;
import java.util.regex.Pattern;

public final class KuwoSuggestEngine extends SearchEngine {
    /**
     * The doubled backslashes match a literal backslash-r backslash-n in the text, not real line
     * breaks. The lazy group takes the shortest text between RELWORD= and that sequence.
     */
    public static Pattern PATTERN = Pattern.compile("RELWORD=(.*?)\\\\r\\\\nSNUM");

    public KuwoSuggestEngine(String name, String url, String suggestUrl) {
        super(R.mipmap.kuwo128t, name, url, suggestUrl, "");
        suggestEnabled = false;
    }

    @Override
    public List<String> getSuggestions(String query) {
        return matchGroups(query, PATTERN);
    }
}
