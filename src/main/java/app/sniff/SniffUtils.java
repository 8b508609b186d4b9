/*
 * Guesses whether a URL points at downloadable media and which kind: stream, video, audio, image
 * or doc. detectMediaType runs a chain of checks, each used only when the earlier ones gave no
 * answer: the file extension, the server content type, mime-like query parameters, known CDN and
 * video-site hosts, and finally play-like paths on video sites. extractExtension and
 * classifyExtension supply the first step, and URLs whose extension marks a page asset are
 * rejected outright.
 */
package app.sniff;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.regex.Pattern;

public final class SniffUtils {

    /**
     * These arrays decide classifyExtension's answer. Lookup runs in stream, video, audio, image,
     * doc order, so ts counts as video.
     */
    public static final String[] VIDEO_EXTENSIONS = {
            "mp4", "m4v", "webm", "mkv", "mov", "flv", "avi", "ts", "3gp", "ogv", "wmv"
    };
    public static final String[] AUDIO_EXTENSIONS = {
            "mp3", "m4a", "aac", "flac", "wav", "ogg", "wma", "ape", "opus"
    };
    public static final String[] IMAGE_EXTENSIONS = {
            "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "avif", "ico", "heic"
    };
    public static final String[] DOC_EXTENSIONS = {
            "pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt", "rtf", "csv", "epub",
            "key", "numbers", "pages", "odt", "ods", "odp"
    };
    public static final String[] STREAM_EXTENSIONS = {
            "m3u8", "mpd"
    };

    /**
     * Matches path and query fragments that look like playback or manifest requests.
     */
    public static final Pattern PLAY_URL_PATTERN = Pattern.compile(
            "(/play[/?]|playwm|playaddr|play_url|video_id=|videoid=|manifest\\.m3u8|\\.m3u8|/live/|/manifest/|/hls/|dash|hls|\\.mpd|videoplayback)");

    public static final Pattern VIDEO_HOST_PATTERN = Pattern.compile(
            "(douyinvod|tiktokcdn|aweme\\.snssdk|is\\.douyin|v[0-9]+-prod-[-.]douyin(vod)?\\.com|googlevideo\\.com)");

    /**
     * Any host equal to one of these, or ending in a dot plus one of them, is taken as video.
     */
    public static final String[] CDN_VIDEO_DOMAINS = {
            "douyincdn.com", "bytecdn.com", "byteimg.com", "tiktokcdn.com", "muscdn.com",
            "douyinvod.com", "tiktokvod.com", "kuaishoucdn.com", "kscdn.com", "gifshow.com",
            "hdslb.com", "bilivideo.com", "googlevideo.com", "alicdn.com", "videojj.com",
            "wscdns.com", "wxsnsdy.com", "wsdvs.com"
    };

    /**
     * These sites count as video only through a v-plus-digit subdomain or a play-like path,
     * checked in the last two steps.
     */
    public static final String[] VIDEO_SITE_DOMAINS = {
            "douyin.com", "bytedance.com", "tiktok.com", "kuaishou.com", "weishi.qq.com",
            "qq.com", "ixigua.com", "toutiao.com", "bilibili.com", "aliyuncs.com", "youtube.com"
    };

    /**
     * Covers extensions of scripts, styles, fonts, data and pages. ico is listed here as well as
     * among images, so an .ico URL is rejected before classification.
     */
    public static boolean isWebAsset(String ext) {
        if (ext == null) return false;
        switch (ext) {
            case "js":
            case "mjs":
            case "css":
            case "map":
            case "woff":
            case "woff2":
            case "ttf":
            case "otf":
            case "eot":
            case "json":
            case "html":
            case "htm":
            case "wasm":
            case "ico":
                return true;
            default:
                return false;
        }
    }

    public static String extractExtension(String url) {
        if (TextUtils.isEmpty(url)) return null;
        int hash = url.indexOf('#');
        if (hash > 0) url = url.substring(0, hash);
        int question = url.indexOf('?');
        if (question > 0) url = url.substring(0, question);
        int lastSlash = url.lastIndexOf('/');
        if (lastSlash >= 0) url = url.substring(lastSlash + 1);
        int lastDot = url.lastIndexOf('.');
        if (lastDot < 0 || lastDot == url.length() - 1) return null;
        String ext = url.substring(lastDot + 1).toLowerCase(Locale.ROOT);

        // Extensions unknown to the platform MIME map are still accepted if they are stream or doc
        // extensions; anything else becomes null.
        if (MimeTypeMap.getSingleton().hasExtension(ext)) return ext;

        for (int i = 0, n = STREAM_EXTENSIONS.length; i < n; ++i) {
            if (STREAM_EXTENSIONS[i].equals(ext)) return ext;
        }
        for (String e : DOC_EXTENSIONS) {
            if (e.equals(ext)) return ext;
        }
        return null;
    }

    public static String classifyExtension(String ext) {
        if (ext == null) return null;
        if (contains(STREAM_EXTENSIONS, ext)) return "stream";
        if (contains(VIDEO_EXTENSIONS, ext)) return "video";
        if (contains(AUDIO_EXTENSIONS, ext)) return "audio";
        if (contains(IMAGE_EXTENSIONS, ext)) return "image";
        if (contains(DOC_EXTENSIONS, ext)) return "doc";
        return null;
    }

    private static boolean contains(String[] arr, String target) {
        for (String item : arr) {
            if (item.equals(target)) return true;
        }
        return false;
    }

    /**
     * Null means the URL is not treated as media.
     */
    public static String detectMediaType(String url, String contentType) {
        String ext = extractExtension(url);

        if (isWebAsset(ext)) return null;

        String type = classifyExtension(ext);

        // The content type is used only when the extension gave no type: application/x-mpegurl
        // gives stream, video/mp4 gives video, and text/ types other than text/html give doc.
        if (type == null && !TextUtils.isEmpty(contentType)) {
            String mime = contentType.trim().toLowerCase(Locale.ROOT);
            if (mime.contains("mpegurl") || mime.contains("dash+xml")) {
                type = "stream";
            } else if (mime.startsWith("video/")) {
                type = "video";
            } else if (mime.startsWith("audio/")) {
                type = "audio";
            } else if (mime.startsWith("image/")) {
                type = "image";
            } else if (mime.startsWith("application/")) {
                if (mime.contains("mpegurl") || mime.contains("dash+xml")) {
                    type = "stream";
                } else if (mime.contains("pdf") || mime.contains("doc") || mime.contains("ppt")
                        || mime.contains("xls") || mime.contains("word")
                        || mime.contains("powerpoint") || mime.contains("excel")
                        || mime.contains("epub") || mime.contains("rtf")) {
                    type = "doc";
                }
            } else if (mime.startsWith("text/") && !mime.startsWith("text/html")) {
                type = "doc";
            }
        }

        // Next, query parameters named mime, mime_type, mimetype or type are inspected in order,
        // and the first value that mentions a known kind decides: ?type=video%2Fmp4 gives video.
        // The query is taken from the raw URL, so any fragment after it is included.
        if (type == null) {
            int queryIdx = url.indexOf('?');
            if (queryIdx >= 0) {
                String query = url.substring(queryIdx + 1);
                String[] params = query.split("&");
                for (String param : params) {
                    int eqIdx = param.indexOf('=');
                    if (eqIdx >= 0) {
                        String key = param.substring(0, eqIdx).trim().toLowerCase(Locale.ROOT);
                        if ("mime".equals(key) || "mime_type".equals(key)
                                || "mimetype".equals(key) || "type".equals(key)) {
                            String val = param.substring(eqIdx + 1).toLowerCase(Locale.ROOT);
                            if (val.contains("mpegurl") || val.contains("dash+xml") || val.contains("m3u8")) {
                                type = "stream"; break;
                            }
                            if (val.contains("video")) { type = "video"; break; }
                            if (val.contains("audio")) { type = "audio"; break; }
                            if (val.contains("image")) { type = "image"; break; }
                            if (val.contains("pdf") || val.contains("doc") || val.contains("ppt")
                                    || val.contains("xls") || val.contains("word")
                                    || val.contains("powerpoint") || val.contains("excel")) {
                                type = "doc"; break;
                            }
                        }
                    }
                }
            }
        }

        if (type == null) {
            // The host is the text between the scheme's // and the first slash, with any ? part
            // cut off and lowercased; without //, the URL's start is used.
            int hostStart = url.indexOf("//");
            String afterScheme = hostStart >= 0 ? url.substring(hostStart + 2) : url;
            int pathStart = afterScheme.indexOf('/');
            String host = pathStart > 0 ? afterScheme.substring(0, pathStart) : afterScheme;
            int qMark = host.indexOf('?');
            if (qMark > 0) host = host.substring(0, qMark);
            host = host.toLowerCase(Locale.ROOT);

            for (String cdn : CDN_VIDEO_DOMAINS) {
                if (host.equals(cdn) || host.endsWith("." + cdn)) {
                    type = "video";
                    break;
                }
            }
            if (type == null) {
                // a first label like "v3" on a video site's subdomain marks a media host
                for (String site : VIDEO_SITE_DOMAINS) {
                    // For host v5-x.cdn.s.com under a listed s.com, sub is v5-x.cdn, cut at its
                    // first dot to v5-x, whose v and digit make it video; the bare site itself
                    // never matches here.
                    if (host.endsWith("." + site) && !host.equals(site)) {
                        String sub = host.substring(0, host.length() - site.length() - 1);
                        int dotIdx = sub.indexOf('.');
                        if (dotIdx > 0) sub = sub.substring(0, dotIdx);
                        if (sub.length() >= 2 && sub.charAt(0) == 'v'
                                && Character.isDigit(sub.charAt(1))) {
                            type = "video";
                            break;
                        }
                    }
                }
            }
        }

        if (type == null) {
            int hostStart = url.indexOf("//");
            String afterScheme = hostStart >= 0 ? url.substring(hostStart + 2) : url;
            int pathStart = afterScheme.indexOf('/');
            // Here the path keeps its query, so parameters such as video_id= can match below.
            String path = pathStart > 0 ? afterScheme.substring(pathStart) : "";
            String host = pathStart > 0 ? afterScheme.substring(0, pathStart) : afterScheme;
            int qMark = host.indexOf('?');
            if (qMark > 0) host = host.substring(0, qMark);
            host = host.toLowerCase(Locale.ROOT);

            boolean isVideoSite = false;
            for (String site : VIDEO_SITE_DOMAINS) {
                if (host.equals(site) || host.endsWith("." + site)) {
                    isVideoSite = true;
                    break;
                }
            }
            // Last resort: a listed video site, either the site itself or any subdomain, with a
            // play-like path or id parameter is taken as video.
            if (isVideoSite && (path.contains("/playwm") || path.contains("/playaddr")
                    || path.contains("/aweme/v1/play") || path.contains("/play/")
                    || path.contains("video_id=") || path.contains("videoid=")
                    || path.contains("play_url") || path.contains("/playwm/"))) {
                type = "video";
            }
        }

        return type;
    }
}
