// Stand-in for the matcher interface of the ad-block rule engine (not served): one filter list's verdict on one request.
package rules;

import com.alvaza.browser.adblockclient.MatchResult;

public interface RuleMatcher {
    /**
     * url is the requested resource, documentUrl the page that asks for it. The result names the
     * blocking rule and the exception rule that matched, if any.
     */
    MatchResult match(String url, String documentUrl, ResourceType type);
}
