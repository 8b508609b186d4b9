/*
 * Holds the outcome of matching a request against ad-block rules: whether to block, which rule
 * matched, and which exception rule, if any, applied. A rule id, the resource and page URLs, and
 * an optional WebResourceResponse are carried as public fields, and toString renders most of them
 * as a JSON log line.
 */
package com.alvaza.browser.adblockclient;

import android.webkit.WebResourceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchResult {
    public String ruleId = "";
    public String rscUrl = "";
    public String webUrl = "";

    public boolean shouldBlock;
    public String matchedRule;
    public String matchedExceptionRule;

    public MatchResult(boolean shouldBlock, String matchedRule, String matchedExceptionRule) {
        this.shouldBlock = shouldBlock;
        this.matchedRule = matchedRule;
        this.matchedExceptionRule = matchedExceptionRule;
    }

    public String getMatchedExceptionRule() {
        return matchedExceptionRule;
    }

    public String getMatchedRule() {
        return matchedRule;
    }

    /**
     * True whenever an exception rule was recorded, even if shouldBlock is also true; the two are
     * stored independently.
     */
    public boolean hasException() {
        return matchedExceptionRule != null;
    }

    public boolean isShouldBlock() {
        return shouldBlock;
    }

    public static final MatchResult NOT_BLOCK = new MatchResult(false, null, null);

    public WebResourceResponse resourceResponse;


    @Override
    public String toString() {
        JSONObject matchLogObj = new JSONObject();
        try {
            matchLogObj.put("ruleId", ruleId);
            matchLogObj.put("rscUrl", rscUrl);
            matchLogObj.put("shouldBlock", shouldBlock);
            matchLogObj.put("matchedRule", matchedRule);
            // Putting a null value removes the key, so a missing rule is left out of the JSON
            // rather than written as null; webUrl and resourceResponse are never written.
            matchLogObj.put("matchedExceptionRule", matchedExceptionRule);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return matchLogObj.toString();
    }
}
