package adblock;

import com.alvaza.browser.adblockclient.MatchResult;

import java.util.LinkedHashMap;

/**
 * The ad-block results of the page one tab shows. Requests are blocked on WebView's loader
 * threads while the toolbar badge and the blocking popup read on the main thread, so the writers
 * are synchronized.
 */
public final class BlockingInfo {
    /**
     * Blocked resource URL to its match, in the order first blocked.
     */
    public final LinkedHashMap<String, MatchResult> matchResults = new LinkedHashMap<>();

    /**
     * Blocked requests, repeats of one URL included.
     */
    public int blockCount;

    /**
     * Distinct blocked resource URLs.
     */
    public int uniqueCount;

    public synchronized void add(MatchResult result) {
        blockCount++;
        if (matchResults.put(result.rscUrl, result) == null) {
            uniqueCount++;
        }
    }

    /**
     * A new page starts with no blocked items.
     */
    public synchronized void clear() {
        matchResults.clear();
        blockCount = 0;
        uniqueCount = 0;
    }
}
