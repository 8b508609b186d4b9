package app.script;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One user script: its header values, where it comes from and where its code is kept. Two scripts
 * are equal when they come from the same url, so a list finds the row of a script it re-downloads.
 */
public final class ScriptInfo {
    public static final String HEADER_START = "// ==UserScript==";
    public static final String HEADER_END = "// ==/UserScript==";
    // One header line: "// @key value"
    private static final Pattern HEADER_LINE = Pattern.compile("^\\s*//\\s*@(\\S+)(?:\\s+(.*?))?\\s*$");

    public String name;
    public String namespace;
    public String version;
    public String homepage;
    public String iconUrl;
    public Bitmap icon;
    // The download url (an http url or a picked file's content uri)
    public String url;
    // Every header key with its first value, e.g. "name:zh-CN" for a localized name
    public JSONObject metadata = new JSONObject();
    public boolean enabled = true;
    // null, or "DOWNLOADING", "INSTALLING", "FAILED", "CANCELLED" while or after a download
    public String status;
    // The file holding the code once installed
    public String localPath;
    public String updateTimeText;
    public String code;

    /**
     * A script known only by its url, to be downloaded.
     */
    public static ScriptInfo fromUrl(String url) {
        ScriptInfo script = new ScriptInfo();
        script.url = url;
        return script;
    }

    /**
     * Reads the "// ==UserScript==" header of code. Returns null when the code has no complete
     * header or the header names no script.
     */
    public static ScriptInfo parse(String code) {
        if (code == null) {
            return null;
        }
        int start = code.indexOf(HEADER_START);
        int end = code.indexOf(HEADER_END, start + 1);
        if (start < 0 || end < 0) {
            return null;
        }
        JSONObject meta = new JSONObject();
        for (String line : code.substring(start + HEADER_START.length(), end).split("\n")) {
            Matcher m = HEADER_LINE.matcher(line);
            if (m.matches() && !meta.has(m.group(1))) {
                try {
                    meta.put(m.group(1), m.group(2) == null ? "" : m.group(2));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        ScriptInfo script = fromMetadata(meta);
        if (script != null) {
            script.code = code;
        }
        return script;
    }

    /**
     * A script with the header values of meta; null when they name no script.
     */
    public static ScriptInfo fromMetadata(JSONObject meta) {
        ScriptInfo script = new ScriptInfo();
        script.metadata = meta;
        script.name = meta.optString("name", null);
        if (script.name == null || script.name.isEmpty()) {
            return null;
        }
        script.namespace = meta.optString("namespace", "");
        script.version = meta.optString("version", "");
        script.homepage = meta.optString("homepage", meta.optString("homepageURL", meta.optString("website", null)));
        script.iconUrl = meta.optString("icon", meta.optString("iconURL", null));
        return script;
    }

    /**
     * Whether word is part of the script's url, namespace or name, ignoring case.
     */
    public boolean matches(String word) {
        String w = word.toLowerCase(Locale.ROOT);
        for (String s : new String[]{url, namespace, name}) {
            if (s != null && s.toLowerCase(Locale.ROOT).contains(w)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the script of this code runs on url: a @match or @include pattern of its header takes
     * url, and no @exclude pattern does. A pattern is a /regex/ or a glob, "*" standing for any text.
     */
    public static boolean appliesTo(String code, String url) {
        boolean included = false;
        for (String line : code.substring(0, Math.max(code.indexOf(HEADER_END), 0)).split("\n")) {
            Matcher m = HEADER_LINE.matcher(line);
            if (m.matches() && m.group(2) != null && urlMatches(m.group(2), url)) {
                if (m.group(1).equals("exclude")) {
                    return false;
                }
                included |= m.group(1).equals("match") || m.group(1).equals("include");
            }
        }
        return included;
    }

    static boolean urlMatches(String pattern, String url) {
        if (pattern.length() > 2 && pattern.startsWith("/") && pattern.endsWith("/")) {
            return Pattern.compile(pattern.substring(1, pattern.length() - 1)).matcher(url).find();
        }
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
        }
        return url.matches(regex.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScriptInfo && url != null && url.equals(((ScriptInfo) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
