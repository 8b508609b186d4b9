/*
 * Parses the JSON a page script returns about its Open Graph type and video elements. The og value
 * is recorded in the tab's SniffCollector. Each video that has a poster gets its source registered
 * and a ThumbnailTask thread started. Malformed input is dropped silently.
 */
package app.history;

import android.webkit.ValueCallback;

import app.launcher.callback.ThumbnailTask;
import app.sniff.SniffCollector;

import com.alvaza.browser.launcher3.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoInfoCallback implements ValueCallback {
    public final FaviconTarget tab;
    public final String pageUrl;

    public VideoInfoCallback(FaviconTarget tab, String pageUrl) {
        this.tab = tab;
        this.pageUrl = pageUrl;
    }

    @Override
    public final void onReceiveValue(Object object) {
        FaviconTarget tab = this.tab;
        String pageUrl = this.pageUrl;
        String jsonStr = (String)object;

        if (jsonStr != null) {
            // A JSON-encoded string arrives in quotes with escaped inner quotes, so
            // "{\"og\":\"video\"}" becomes {"og":"video"}. Only \" is unescaped; other escapes
            // stay as they are.
            if (jsonStr.startsWith("\"") && jsonStr.endsWith("\"")) {
                jsonStr = jsonStr.substring(1, jsonStr.length() - 1).replace("\\\"", "\"");
            }

            try {
                JSONObject obj = new JSONObject(jsonStr);

                String ogType = obj.optString("og", "");
                if (!ogType.isEmpty()) {
                    SniffCollector collector = tab.sniffCollector;
                    // The first non-empty og value is kept, and later ones never replace it.
                    if (!ogType.isEmpty() && collector.ogData == null) {
                        collector.ogData = ogType;
                    }
                }

                JSONArray videos = obj.optJSONArray("videos");
                if (videos != null) {
                    Launcher launcher = tab.launcher;

                    for(int i = 0; i < videos.length(); ++i) {
                        JSONObject video = videos.getJSONObject(i);
                        String videoSrc = video.optString("src", "");
                        String thumbnailUrl = video.optString("poster", "");

                        // Videos without a poster are skipped. A video with a poster but no src
                        // still gets a thumbnail thread, with an empty videoSrc.
                        if (!thumbnailUrl.isEmpty()) {
                            if (!videoSrc.isEmpty()) {
                                tab.sniffCollector.putType(videoSrc, thumbnailUrl);
                            }

                            (new Thread(new ThumbnailTask(tab, launcher, thumbnailUrl, pageUrl, videoSrc, ogType))).start();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
