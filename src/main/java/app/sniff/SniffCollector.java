/*
 * Turns URLs seen on a page into media entries and passes each new one to a listener. collectUrl
 * classifies a URL by its extension and by URL patterns through addSniffItem, while onUrlFound
 * uses a media-type detector. Both paths store the entry in items, keyed by URL, and notify sink.
 * putType, addThumbnail and ogData supply the values that resolveType attaches to each entry.
 */
package app.sniff;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gathers media URLs found on the current page. seenUrls is shared by collectUrl and onUrlFound, so
 * each URL is classified and reported at most once.
 */
public final class SniffCollector {
    public ResourceListener sink;

    public final HashSet<String> seenUrls = new HashSet<>();

    /**
     * Maps a URL, or a URL without its query, to the value resolveType returns. putType and
     * addThumbnail both write here, and the later write wins.
     */
    public final HashMap<String, String> typeByKey = new HashMap<>();

    public String ogData;

    public String defaultThumbnail;

    public String pageUrl;

    public String fallbackPageUrl;

    public Callable<String> pageUrlProvider;

    public final ConcurrentHashMap<String, SniffResource> items = new ConcurrentHashMap<>();

    /**
     * When this is set, URLs are dropped before they are marked seen, so the same URL can still be
     * reported after re-enabling.
     */
    public boolean disabled = false;

    /**
     * Empty types are ignored. An empty URL sets no mapping but can still supply the default, and
     * only the first non-empty type becomes defaultThumbnail.
     */
    public final void putType(String url, String type) {
        if (type.isEmpty()) {
            return;
        }
        if (!url.isEmpty()) {
            this.typeByKey.put(url, type);
        }
        if (this.defaultThumbnail == null) {
            this.defaultThumbnail = type;
        }
    }

    /**
     * Records the poster fetched for a media URL.
     */
    public final void addThumbnail(String url, String thumbnail) {
        this.typeByKey.put(url, thumbnail);
    }

    /**
     * Falls back from the provider's result to pageUrl and then to fallbackPageUrl, treating null
     * and empty alike. An exception from the provider is swallowed and counts as no result.
     */
    public final String currentPageUrl() {
        String url = null;
        try {
            if (this.pageUrlProvider != null) {
                url = this.pageUrlProvider.call();
            }
        } catch (Exception e) {
        }
        if (url == null || url.isEmpty()) {
            url = this.pageUrl;
        }
        return (url == null || url.isEmpty()) ? this.fallbackPageUrl : url;
    }

    public final void collectUrl(String url) {
        if (url == null || this.sink == null || this.disabled) {
            return;
        }
        // For such URLs both the original and its /play/ variant are offered, and each passes its
        // own seenUrls check, so a repeat call adds nothing.
        if (url.contains("douyin") && url.contains("/playwm/")) {
            addSniffItem(url);
            addSniffItem(url.replace("/playwm/", "/play/"));
        } else {
            addSniffItem(url);
        }
    }

    public final void onUrlFound(String url) {
        // seenUrls.add runs last, so a URL rejected for a missing sink or a disabled state is not
        // marked seen. A URL the detector rejects stays marked and is never retried.
        if (url == null || this.sink == null || this.disabled || !this.seenUrls.add(url)) {
            return;
        }
        String detectMediaType = SniffUtils.detectMediaType(url, null);
        if (detectMediaType == null) {
            return;
        }
        SniffResource sniffResource = new SniffResource(url, detectMediaType, -1L, resolveType(url), currentPageUrl());
        this.items.put(url, sniffResource);
        this.sink.onSniffMedia(sniffResource);
    }

    /**
     * Lookup order is the exact URL, then the URL with its query removed, then ogData, then
     * defaultThumbnail. For example, "a/b.mp4?x=1" falls back to "a/b.mp4". A '?' at index 0 skips the
     * second step.
     */
    public final String resolveType(String url) {
        if (url == null) {
            if (this.ogData != null) {
                return this.ogData;
            }
            return this.defaultThumbnail;
        }
        String type = this.typeByKey.get(url);
        if (type != null) {
            return type;
        }
        int queryStart = url.indexOf('?');
        if (queryStart > 0) {
            String baseType = this.typeByKey.get(url.substring(0, queryStart));
            if (baseType != null) {
                return baseType;
            }
        }
        if (this.ogData != null) {
            return this.ogData;
        }
        return this.defaultThumbnail;
    }

    /**
     * Updates the stored entries in place. items is a ConcurrentHashMap, so iterating over it
     * while entries are added does not throw.
     */
    public final void refreshItems() {
        if (this.sink == null) {
            return;
        }
        String currentPageUrl = currentPageUrl();
        for (SniffResource sniffResource : this.items.values()) {
            boolean changed = false;
            String mediaType = sniffResource.mediaType;
            if ("video".equals(mediaType) || "stream".equals(mediaType)) {
                if (currentPageUrl != null && !currentPageUrl.isEmpty() && !currentPageUrl.equals(sniffResource.title)) {
                    sniffResource.title = currentPageUrl;
                    changed = true;
                }
            }
            if (sniffResource.fileName == null && this.ogData != null) {
                sniffResource.fileName = this.ogData;
                changed = true;
            }
            if (changed) {
                this.sink.getClass();
            }
        }
    }

    public final void addSniffItem(String url) {
        if (!this.seenUrls.add(url)) {
            return;
        }
        String mediaType = null;
        if (url != null) {
            String extension = SniffUtils.extractExtension(url);
            // Web assets are skipped outright. Otherwise the extension decides, and only when it
            // yields no type can a play-URL or video-host pattern mark the URL as video.
            if (!SniffUtils.isWebAsset(extension)) {
                mediaType = SniffUtils.classifyExtension(extension);
                if (mediaType == null) {
                    if (SniffUtils.PLAY_URL_PATTERN.matcher(url).find() || SniffUtils.VIDEO_HOST_PATTERN.matcher(url).find()) {
                        mediaType = "video";
                    }
                }
            }
        }
        // An unclassified URL stays in seenUrls, so a later call with the same URL returns early.
        if (mediaType == null) {
            return;
        }
        SniffResource sniffResource = new SniffResource(url, mediaType, -1L, resolveType(url), currentPageUrl());
        this.items.put(url, sniffResource);
        this.sink.onSniffMedia(sniffResource);
    }

    public static interface ResourceListener {
        void onSniffMedia(SniffResource resource);
    }
}
