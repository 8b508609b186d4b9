/*
 * Search engine whose mode either parses suggestions from a JSON response or sets up a page script
 * that types the keyword into a site's input box. Mode 0 reads the "s" array of the response, and
 * every other mode falls back to the base suggestions. Each constructor sets suggestion and script
 * flags for a few modes and leaves the base defaults otherwise.
 */
package app.search3;

import androidx.annotation.DrawableRes;

import app.files.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSuggestEngine extends SearchEngine {
    public final int mode;

    @Override
    public List getSuggestions(String query) {
        switch (mode) {
            case 0:
                // A response shorter than 17 characters returns an immutable empty list. Exactly
                // 17 characters leaves an empty JSON string, which fails to parse and also ends up
                // empty.
                if (StringUtils.isEmpty(query) || query.length() < 17) return Collections.emptyList();
                String json = query.substring(17); // skip the JSONP callback prefix
                // The result is capped at maxSuggestions. With the default of 10, the prefix
                // followed by {"s":["a","b"]} gives [a, b], and a 15-element array gives its first
                // 10.
                ArrayList<String> ret = new ArrayList<>(maxSuggestions);
                JSONArray sArr = null;
                try {
                    JSONObject o = new JSONObject(json);
                    sArr = o.getJSONArray("s");
                    for (int i = 0; i < sArr.length() && i < maxSuggestions; i++) {
                        String v = (String) sArr.get(i);
                        ret.add(v);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves sArr null, and an empty "s" array also returns the shared
                // empty list rather than the new one.
                if (sArr == null || sArr.length() < 1) return Collections.emptyList();
                return ret;
            default:
                return super.getSuggestions(query);
        }
    }

    public JsonSuggestEngine(String name, @DrawableRes int icon, String url, String suggestUrl, boolean checked, int mode) {
        // Uses the base constructor that keeps checked; the five-argument constructor below always
        // leaves checked false.
        super(name, icon, url, suggestUrl, "", checked);
        this.mode = mode;
        switch (mode) {
            case 3:
                this.inputSelector = "textarea.message-input-textarea";
                this.suggestEnabled = false;
                this.scriptEnabled = true;
                break;
            case 2:
                this.inputSelector = "div.tiptap.ProseMirror";
                // Writes the keyword into the editor's first child instead of the element itself,
                // then fires a bubbling input event. The script uses txtName and kw without
                // declaring them.
                this.inputScript = " () => {  searchInput = document.querySelector(txtName);\n  if(searchInput && searchInput.firstChild){\n    searchInput.firstChild.innerHTML = kw;\n    let evt = document.createEvent('HTMLEvents');\n    evt.initEvent('input', true, true);\n    searchInput.dispatchEvent(evt);\n  }\n}";
                this.scriptEnabled = true;
                break;
            default:
        }
    }

    public JsonSuggestEngine(String name, @DrawableRes int icon, String url, String suggestUrl, int mode) {
        // Modes 4 and 5 only switch suggestions off; mode 0 built here still parses JSON in
        // getSuggestions.
        super(icon, name, url, suggestUrl, "");
        this.mode = mode;
        switch (mode) {
            case 5:
                this.suggestEnabled = false;
                break;
            case 4:
                this.suggestEnabled = false;
                break;
        }
    }
}
