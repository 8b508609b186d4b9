// Stand-in for the request types of the ad-block rule engine (not served): the kind of a request, guessed from its URL.
package rules;

import android.net.Uri;

import java.util.Locale;

public enum ResourceType {
    UNKNOWN, DOCUMENT, SCRIPT, IMAGE, STYLESHEET, FONT, MEDIA;

    /**
     * By the extension of the URL's path; a path without a known extension is UNKNOWN.
     */
    public static ResourceType from(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path == null || path.lastIndexOf('.') < 0) {
            return UNKNOWN;
        }
        switch (path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "js": case "mjs":
                return SCRIPT;
            case "css":
                return STYLESHEET;
            case "png": case "jpg": case "jpeg": case "gif": case "webp": case "bmp": case "svg": case "ico": case "avif":
                return IMAGE;
            case "woff": case "woff2": case "ttf": case "otf": case "eot":
                return FONT;
            case "mp4": case "webm": case "m3u8": case "ts": case "mp3": case "m4a": case "aac": case "ogg": case "flv":
                return MEDIA;
            case "html": case "htm": case "shtml":
                return DOCUMENT;
            default:
                return UNKNOWN;
        }
    }
}
