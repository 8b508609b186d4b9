/*
 * Describes one sniffed media resource: its URL, media type, size, title and a suggested file
 * name. Identity rests on the URL alone. getFileName builds a save name either from the title or
 * from the URL's last path segment.
 */
package app.sniff;

import app.history.FaviconTarget;
import app.text.StringFormatter;

public final class SniffResource {
    public final String url;
    public final String mediaType;
    public long size;
    public String title;
    public String fileName;
    public FaviconTarget request;

    public SniffResource(String url, String mediaType, long size, String fileName, String title) {
        this.url = url;
        this.mediaType = mediaType;
        this.size = size;
        this.title = title;
        // images fall back to their own URL
        this.fileName = fileName != null ? fileName : "image".equals(mediaType) ? url : null;
    }

    /**
     * Two resources with the same URL are equal even if type, size or title differ, so sets and
     * selections key on the URL.
     */
    @Override
    public final boolean equals(Object o) {
        return o instanceof SniffResource && url.equals(((SniffResource) o).url);
    }

    @Override
    public final int hashCode() {
        return url.hashCode();
    }

    public static String extensionForType(String type) {
        if (type == null) return null;
        switch (type) {
            case "video": return "mp4";
            case "audio": return "mp3";
            case "image": return "png";
            case "stream": return "m3u8";
            case "doc": return "pdf";
            default: return null;
        }
    }

    /**
     * Only video and stream resources use the title. Characters not allowed in file names become
     * underscores, as do whitespace runs, the result is capped at 80 characters, and the type's
     * extension is appended if missing: a video titled 'My clip: 1' gives My_clip__1.mp4.
     */
    public final String getFileName() {
        if (title != null && !title.trim().isEmpty()
                && ("video".equals(mediaType) || "stream".equals(mediaType))) {
            String cleaned = title.trim()
                    .replaceAll("[\\\\/:*?\"<>|]", "_")
                    .replaceAll("\\s+", "_")
                    .trim();
            if (!cleaned.isEmpty()) {
                if (cleaned.length() > 80) cleaned = cleaned.substring(0, 80);
                String defaultExt = extensionForType(mediaType);
                if (defaultExt != null && !cleaned.toLowerCase().endsWith("." + defaultExt)) {
                    return StringFormatter.concat(cleaned, ".", defaultExt);
                }
                return cleaned;
            }
        }
        String raw = url;
        int q = raw.indexOf('?');
        if (q > 0) raw = raw.substring(0, q);
        int slash = raw.lastIndexOf('/');
        if (slash >= 0) raw = raw.substring(slash + 1);
        if (raw.isEmpty()) {
            raw = StringFormatter.builder("sniff_").append(Math.abs(url.hashCode())).toString();
        }
        if (!raw.contains(".")) {
            String ext = extensionForType(mediaType);
            if (ext != null) {
                return StringFormatter.concat(raw, ".", ext);
            }
            return raw;
        }
        return raw;
    }
}
