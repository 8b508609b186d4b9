/*
 * Static helpers for the browser's networking: they build HttpURLConnections with fixed
 * User-Agent, Host and Referer headers, follow redirects, read bodies as text, post JSON or raw
 * image bytes, and load site icons from a memory map, an on-disk cache or a background fetch.
 * Every connection is opened through openConfiguredConnection, which first passes the url through
 * hosted(), so setting hostsServer reroutes all requests made here. Icon files are keyed by host,
 * with a fallback keyed by the root domain that getRootDomain computes and memoizes in
 * rootDomainCache. Public static fields such as userAgent and hostsServer are shared mutable state
 * that later requests read.
 */
package app.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Patterns;
import android.widget.ImageView;

import app.core.TaskRunner;
import app.history.FaviconTarget;
import app.http.HttpResponse;
import app.http.ResponseCallback;
import app.search3.SearchEngine;
import search.LoadRequest;

import com.alvaza.browser.launcher3.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * Has only static members, so all callers share one copy of every field below.
 */
public final class NetworkUtils {

    public static boolean enabled;

    /**
     * Pages FaviconFetcher found no icon for; loadBitmap starts no second fetch for them.
     */
    public static HashSet loadingUrls = new HashSet<String>();
    /**
     * Sent as the User-Agent header by openConfiguredConnection; because the field is public and
     * mutable, a new value applies only to connections opened after the change.
     */
    public static String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/113.0.0.0 Safari/537.36 Edg/113.0.1774.57";

    public static String apiBaseUrl;

    public static String apiBaseUrlSecure;

    static {
        byte[] localeByte = {104, 116, 116, 112, 58, 47, 47, 49, 57, 50, 46, 49, 54, 56, 46, 51, 49, 46, 49, 53, 56, 58, 56, 48,
                56, 49};
        new String(localeByte, StandardCharsets.UTF_8);
        // apiBaseUrl and apiBaseUrlSecure are set once, when the class loads, by decoding these
        // byte arrays as UTF-8; the fields are not final, so other code may replace them later.
        byte[] byteArray = {104, 116, 116, 112, 58, 47, 47, 97, 112, 105, 46, 100, 97, 104, 97, 105, 49, 50, 51, 46, 116, 111,
                112};
        apiBaseUrl = new String(byteArray, StandardCharsets.UTF_8);
        byte[] apiBaseUrlSecureBytes = {104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 100, 97, 104, 97, 105, 49, 50, 51, 46, 116,
                111, 112};
        apiBaseUrlSecure = new String(apiBaseUrlSecureBytes, StandardCharsets.UTF_8);
    }

    public static String userPageUrl = "https://www.browser-home.example/#/pages/user/user";

    /**
     * Where the hosts fixed in the code (OCR, image upload, the reachability check) are reached: null for the hosts
     * themselves, else a server on this machine that answers https://host/path as hostsServer + "/host/path".
     */
    public static String hostsServer;

    public static String hosted(String url) {
        if (hostsServer == null || url.startsWith(hostsServer)) return url;
        return url.replaceFirst("^[A-Za-z]+://", hostsServer + "/");
    }

    /* The page a new tab opens. */
    public static String homeUrl = "about:blank";

    /* Whether Google answered the start-up check (MaintenanceTask 3); search urls use it. */
    public static boolean isGlobalNetwork;

    /**
     * Maps a host to the result of getRootDomain; getRootDomain fills it, and no shown code
     * removes entries.
     */
    public static ConcurrentHashMap<String, String> rootDomainCache = new ConcurrentHashMap<>();
    /**
     * The suffixes getRootDomain treats as registries, including two-label ones such as "com.cn".
     * Lookups are exact and case-sensitive strings, and getRootDomain does not lowercase the host
     * first.
     */
    public static LinkedHashSet topLevelDomains = new LinkedHashSet(
            Arrays.asList("ac.cn", "ah.cn", "archi", "art", "asia", "auto", "autos", "baby", "band", "beauty", "beer", "bio", "biz", "bj.cn",
                    "black", "blue", "bond", "cab", "cafe", "car", "cars", "cash", "cc", "center", "chat", "city", "click", "cloud", "club",
                    "cn", "co", "college", "com", "com.cn", "company", "cool", "cq.cn", "cyou", "design", "email", "fan", "fans", "fashion",
                    "fit", "fj.cn", "fun", "fund", "fyi", "games", "gd.cn", "global", "gold", "gov.cn", "green", "group", "gs.cn", "guru",
                    "gx.cn", "gz.cn", "ha.cn", "hair", "hb.cn", "he.cn", "hi.cn", "hk.cn", "hl.cn", "hn.cn", "homes", "host", "icu", "info",
                    "ink", "jl.cn", "js.cn", "jx.cn", "kim", "law", "life", "link", "live", "ln.cn", "lotto", "love", "ltd", "luxe", "makeup",
                    "market", "mba", "me", "media", "mo.cn", "mobi", "monster", "motorcycles", "net", "net.cn", "s", "nm.cn", "nx.cn", "online",
                    "org.cn", "organic", "pet", "pink", "plus", "poker", "press", "pro", "promo", "protection", "pub", "pw", "qh.cn", "quest",
                    "red", "ren", "rent", "run", "sale", "sc.cn", "school", "sd.cn", "security", "sh.cn", "shop", "shopping", "show", "site",
                    "ski", "skin", "sn.cn", "social", "space", "storage", "store", "studio", "sx.cn", "tax", "team", "tech", "technology",
                    "theatre", "tickets", "tj.cn", "today", "top", "tv", "tw.cn", "uno", "video", "vin", "vip", "vote", "voto", "wang",
                    "website", "wiki", "work", "world", "xin", "xj.cn", "xyz", "xz.cn", "yachts", "yn.cn", "yoga", "zj.cn", "zone", "餐厅",
                    "佛山", "公司", "购物", "广东", "集团", "企业", "商标", "商城", "商店", "网店", "网络", "网址", "我爱你", "游戏", "娱乐",
                    "在线", "招聘", "中国", "中文网"));

    /**
     * True only for status exactly 200. openConnection does not follow redirects, so a 301 or 302
     * counts as unreachable, and any exception, including the 10-second timeout, gives false. The
     * network I/O is synchronous, so on Android this must not run on the main thread.
     */
    public static boolean isUrlReachable(String targetUrl) {
        if (StringUtils.isEmpty(targetUrl)) {
            return false;
        } else {
            HttpURLConnection connection = null;
            boolean result = false;
            try {
                connection = openConnection(targetUrl);
                connection.connect();
                result = 200 == connection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != connection) {
                    connection.disconnect();
                }
            }
            return result;
        }
    }

    /**
     * Takes everything after the last '=' in the header, so "text/html; charset=GBK" gives "GBK".
     * Any type containing "urlencoded" is forced back to UTF-8, and a missing header also gives
     * UTF-8.
     */
    public static String getCharset(String contentType) {
        String charset = "UTF-8";
        if (StringUtils.isEmpty(contentType)) {
            return charset;
        } else {
            if (contentType.contains("charset=")) {
                charset = contentType.substring(contentType.lastIndexOf("=") + 1);
            }
            if (contentType.contains("urlencoded")) {
                charset = "UTF-8";
            }
            return charset;
        }
    }

    /**
     * Returns null for a url that does not start with "http", and otherwise returns a connection
     * that is not yet connected, so the caller sets the method and calls connect. The timeout is
     * in milliseconds and applies to both connect and read. Checked exceptions such as
     * MalformedURLException are rethrown unchanged through sneakyThrow, even though this method
     * declares none.
     */
    public static HttpURLConnection openConfiguredConnection(int connectionTimeout, String url, boolean followRedirects) {
        if (!isHttpUrl(url)) {
            return null;
        } else {
            URL urlObj = null;
            String Referer = "";
            try {
                // Rewriting happens before parsing, so the Host and Referer headers name the
                // server actually contacted, not the host in the caller's url.
                url = hosted(url);
                urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                conn.setInstanceFollowRedirects(followRedirects);
                conn.setConnectTimeout(connectionTimeout);
                conn.setReadTimeout(connectionTimeout);

                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("Host", urlObj.getHost());

                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "keep-alive");
                Referer = urlObj.getProtocol() + "://" + urlObj.getHost();
                if (urlObj.getPort() > 0 && urlObj.getPort() != urlObj.getDefaultPort()) {
                    Referer += ":" + urlObj.getPort();
                }
                conn.setRequestProperty("Referer", Referer);
                return conn;
            } catch (Exception error) {
                throw sneakyThrow(error);
            }
        }
    }

    /**
     * Uses a 10-second timeout and no automatic redirects; openGetConnection and followRedirects
     * handle redirects themselves.
     */
    public static HttpURLConnection openConnection(String url) {
        return openConfiguredConnection(10000, url, false);
    }

    /**
     * Returns <cacheDir>/icons/<relativePath> and creates its parent folder as a side effect: the
     * key "www_a_com/favicon.ico" also makes the folder icons/www_a_com. Without a Launcher
     * instance it returns "", and loadBitmap's File("") then never exists.
     */
    public static String getIconCachePath(String relativePath) {
        if (StringUtils.isEmpty(relativePath)) {
            return "";
        } else {
            if (Launcher.instance != null) {
                String savePath = Launcher.instance.getCacheDir().getAbsolutePath() + "/icons/" + relativePath;
                File iconFolder = new File(savePath).getParentFile();
                FileUtils.ensureDirectory(iconFolder.getAbsolutePath());
                return savePath;
            } else {
                return "";
            }
        }
    }

    public static String getFaviconKey(String url) {
        if (!isHttpUrl(url)) {
            return null;
        } else {
            URL urlObj = null;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException exception) {
                exception.printStackTrace();
                return null;
            }
            String host = urlObj.getHost();
            return buildFaviconPath(host);
        }
    }

    /**
     * One cache folder per host, with dots turned into underscores: "Sub.A.com" gives
     * "sub_a_com/favicon.ico".
     */
    public static String buildFaviconPath(String host) {
        if (StringUtils.isEmpty(host)) return null;
        String host2 = host.toLowerCase().replace(".", "_");
        String savePath = host2 + "/favicon.ico";
        return savePath;
    }

    /**
     * Parses only headers that contain ';' and whose first segment is exactly "attachment" or
     * "form-data", matched case-sensitively and without trimming. Values are URL-decoded as UTF-8,
     * so '+' becomes a space, and double quotes are removed: attachment; filename="a%20b.mp3"
     * gives "a b.mp3". A bad %-escape is caught and leaves the result "".
     */
    public static String parseContentDispositionFilename(String contentDisposition) {
        if (StringUtils.isEmpty(contentDisposition)) return "";
        String fileName = "";
        try {
            if (contentDisposition.contains(";")) {
                String[] fileNameArray = contentDisposition.split(";");
                if (fileNameArray[0].equals("attachment")) {
                    //attachment; filename=audio.mp3
                    for (String fileName2 : fileNameArray) {
                        // Also matches "filename*". split("=") keeps only the text between the
                        // first and second '='.
                        if (fileName2.trim().startsWith("filename") && fileName2.contains("=")) {
                            String[] fileName3 = fileName2.split("=");
                            if (fileName3.length > 1) {
                                fileName = URLDecoder.decode(fileName3[1], "utf-8").replaceAll("\"", "");
                                break;
                            }
                        }
                    }
                } else if (fileNameArray[0].equals("form-data")) {
                    //form-data; name="file"; filename="xxxxx.png"
                    if (fileNameArray.length > 2) {
                        // In form-data headers only the third segment is read, as in the example
                        // above.
                        String[] fileName2 = fileNameArray[2].split("=");
                        if (fileName2.length > 1) {
                            fileName = URLDecoder.decode(fileName2[1], "utf-8").replaceAll("\"", "");
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Looks only in memory and the disk cache (loadUrl false) and never starts a network fetch. It
     * uses the launcher's shared favicon map.
     */
    public static Bitmap loadFavicon(final String url, Bitmap failBitmap) {
        return loadBitmap(url,
                Launcher.faviconCache, false, failBitmap, null);
    }

    /**
     * Looks for the icon in this order: cacheMap under the host key, the host-keyed file, the
     * root-domain file, and, when loadUrl is set, a background FaviconFetcher. runnable runs once,
     * on the caller's thread, before the value is returned, except when a fetcher is started; the
     * fetcher then owns it. A fetch in progress gives failBitmap at once.
     */
    public static Bitmap loadBitmap(String url, ConcurrentHashMap cacheMap, boolean loadUrl, Bitmap failBitmap, Runnable runnable) {
        boolean runCallback = true;
        String key = null;
        File bitmapFile = null;
        // Non-http urls and a null map cannot produce a key, so the fallback is returned at once.
        if (isHttpUrl(url) && cacheMap != null) {
            key = getFaviconKey(url);
            if (StringUtils.isEmpty(key)) {
                if (runnable != null) {
                    runnable.run();
                }
                return failBitmap;
            }
        } else {
            if (runnable != null) {
                runnable.run();
            }
            return failBitmap;
        }
        Bitmap bitmap = (Bitmap) cacheMap.get(key);
        if (bitmap != null) {
            if (runnable != null) {
                runnable.run();
            }
            return bitmap;
        }
        File oldFile = null;
        try {
            String filePath = getIconCachePath(key);
            bitmapFile = new File(filePath);
            String filePath2 = getIconCachePath(buildFaviconPath(getRootDomain(url)));
            oldFile = new File(filePath2);
            // When only the host-keyed file exists, a background copy (TaskRunner task 2) fills
            // the root-domain path from it.
            if (bitmapFile.exists() && !oldFile.exists()) {
                ThreadUtils.runInBackground(new TaskRunner(bitmapFile, 2, oldFile));
            }
            File cacheFile = null;
            // Zero-length or unreadable files are skipped, so an empty file is never passed to the
            // decoder.
            if (bitmapFile.exists() && bitmapFile.canRead() && bitmapFile.length() > 0) {
                cacheFile = bitmapFile;
            } else if (oldFile.exists() && oldFile.canRead() && oldFile.length() > 0) {
                cacheFile = oldFile;
            }
            if (cacheFile != null) {
                try (FileInputStream fis = new FileInputStream(cacheFile)) {
                    bitmap = BitmapFactory.decodeStream(fis);
                    if (bitmap != null) {
                        // The bitmap is cached under the host key even when it came from the
                        // root-domain file, so the next call for this host is answered from
                        // memory.
                        cacheMap.put(key, bitmap);
                    } else {
                        // A file that fails to decode is not cached, so the decode is tried again
                        // on the next call.
                        bitmap = failBitmap;
                    }
                }
                return bitmap;
            }
            if (!loadUrl) {
                return failBitmap;
            } else {
                // This page already gave no icon, so no second fetcher is started.
                if (loadingUrls.contains(url)) {
                    return failBitmap;
                } else {
                    // the fetcher runs the callback itself once the icon is loaded
                    runCallback = false;
                    ThreadUtils.runInBackground(new FaviconFetcher(url, cacheMap, key, bitmapFile, oldFile, runnable));
                    return failBitmap;
                }
            }
        } catch (Exception e) {
            // Any failure while reading deletes the host-keyed file, so that file is not read
            // again on a later call.
            if (bitmapFile != null && bitmapFile.exists()) {
                bitmapFile.delete();
            }
            e.printStackTrace();
            return bitmap != null ? bitmap : failBitmap;
        } finally {
            if (runCallback && runnable != null) {
                runnable.run();
            }
        }
    }


    /**
     * With an input selector set, both the engine url and suggestParam are passed on. Without one,
     * only the scheme and host of engine.url are kept, so any path or query in it is dropped. The
     * request's enabled flag copies engine.suggestEnabled.
     */
    public static LoadRequest buildRequest(SearchEngine engine) {
        String suggestUrl;
        if (StringUtils.isNotEmpty(engine.inputSelector)) {
            suggestUrl = androidx.activity.n_2.v("{}?{}", engine.url, engine.suggestParam);
        } else {
            String baseUrl = engine.url;
            String paramName = engine.suggestParam;
            Uri parsedUrl = Uri.parse(baseUrl);
            String protocol = parsedUrl.getScheme();
            String host = parsedUrl.getHost();
            if (StringUtils.isEmpty(paramName)) {
                suggestUrl = androidx.activity.n_2.v("{}://{}", protocol, host);
            } else {
                suggestUrl = androidx.activity.n_2.v("{}://{}/?{}", protocol, host, paramName);
            }
        }
        LoadRequest request = LoadRequest.create(suggestUrl, null);
        request.enabled = engine.suggestEnabled;
        return request;
    }


    public static String getRootDomain(String url) {
        String domain = url;
        String rootDomain = "";
        try {
            // A null or unparsable url throws here and is caught, and "" is returned without being
            // cached.
            URI uri = new URI(url);
            domain = uri.getHost();
            if (StringUtils.isEmpty(domain)) return "";
            rootDomain = rootDomainCache.get(domain);
            if (StringUtils.isNotEmpty(rootDomain)) {
                return rootDomain;
            }
            int count = 0;
            if (!StringUtils.isEmpty(domain) && !StringUtils.isEmpty(".")) {
                for (int i = domain.toString().indexOf("."); i != -1; i = domain.toString().indexOf(".", i + 1)) {
                    count++;
                }
            }
            if (count < 2) {
                rootDomainCache.put(domain, domain);
                return domain;
            }
            rootDomain = domain;
            String[] parts = domain.split("\\.");
            int length = parts.length;
            // i == 0 means the whole host is itself a listed suffix, and the host is then kept as
            // it is.
            for (int i = length - 1; i >= 0; i--) {
                String suffix = String.join(".", Arrays.copyOfRange(parts, i, length));
                if (NetworkUtils.topLevelDomains.contains(suffix)) {
                    if (i == 0) {
                        rootDomain = domain;
                    } else {
                        rootDomain = String.join(".", Arrays.copyOfRange(parts, i - 1, length));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotEmpty(rootDomain)) {
            rootDomainCache.put(domain, rootDomain);
        }
        return rootDomain;
    }

    public static String extractHttpUrl(String v) {
        boolean isUrl = StringUtils.isNotEmpty(v)
                && !isAboutBlank(v.toLowerCase().trim(), false)
                && (v.toLowerCase().trim().contains("http://") || v.toLowerCase().trim().contains("https://"));
        if (!isUrl) {
            return null;
        }
        String domain = v.toLowerCase().trim();
        int startIndex = domain.indexOf("http://") != -1 ? domain.indexOf("http://")
                : domain.indexOf("https://");
        if (startIndex < 0) startIndex = 0;
        int endIndex = domain.indexOf(" ", startIndex);
        if (endIndex == -1) {
            endIndex = domain.length();
        }
        if (startIndex < endIndex) {
            return v.trim().substring(startIndex, endIndex);
        }
        return null;
    }

    /**
     * The flag does not trim anything. It only decides how empty input counts: with true, empty is
     * not blank; with false, empty counts as blank. This is a substring test, so "x?u=about:blank"
     * also matches.
     */
    public static boolean isAboutBlank(String url, boolean trim) {
        if (trim) {
            return StringUtils.isNotEmpty(url) && url.contains("about:blank");
        }
        return StringUtils.isEmpty(url) || url.contains("about:blank");
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) return false;
        return (url.toLowerCase().trim().startsWith("http"));
    }

    /**
     * Whether the text typed in a search box was one of the app's commands and was run. No command
     * is known, so every text goes on to the search.
     */
    public static boolean handleCommand(String text, boolean silent) {
        return false;
    }

    /**
     * Substring tests on the lowercased type, so "text/html; charset=utf-8", "application/json"
     * and "application/javascript" count as text and "image/png" does not.
     */
    public static boolean isTextContentType(String contentType) {
        if (StringUtils.isEmpty(contentType)) return false;
        contentType = contentType.toLowerCase();
        return contentType.contains("json") || contentType.contains("text")
                || contentType.contains("x-www-form-urlencoded")
                || contentType.contains("javascript");
    }


    /**
     * For http urls the icon goes through loadBitmap with network loading enabled; the
     * FaviconSetter built here gets the passed bitmap, the host key and the map, and it runs
     * either at once or after the fetcher finishes. For other urls the target gets the passed
     * bitmap, or the map's "defaultFavIcon" entry when that bitmap is null.
     */
    public static void applyFavicon(Bitmap bitmap, ImageView icon, FaviconTarget target,
                                    String url, ConcurrentHashMap cacheMap) {
        Bitmap finalBitmap = bitmap;
        if (isHttpUrl(url)) {
            final String key = NetworkUtils.getFaviconKey(url);
            bitmap = NetworkUtils.loadBitmap(url, cacheMap, true, bitmap,
                    new FaviconSetter(finalBitmap, icon, target, key, cacheMap));
        } else {
            if (target != null) target.setFavicon(bitmap == null ? (Bitmap) cacheMap.get("defaultFavIcon") : bitmap);
        }
    }

    /**
     * Connections are opened with followRedirects true, so HttpURLConnection itself follows
     * same-protocol redirects, and this loop handles the 301, 302 and 303 answers that still reach
     * it, such as http-to-https switches. It stops after 5 hops and returns null in that case, and
     * also for a missing or relative Location, since that fails the empty check or the http check.
     * Any other status, including errors, 307 and 308, is returned still connected; the caller
     * must disconnect it.
     */
    public static HttpURLConnection followRedirects(String url) {
        HttpURLConnection conn = null;
        int redirectLimit = 5;
        try {
            for (int i = 0; i < redirectLimit; i++) {
                if (StringUtils.isEmpty(url)) {
                    break;
                }
                conn = openConfiguredConnection(10000, url, true);
                if (conn == null) {
                    return null;
                }
                conn.setRequestMethod("GET");
                conn.setUseCaches(true);
                conn.setDoInput(true);
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
                        && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                        && responseCode != HttpURLConnection.HTTP_SEE_OTHER) {
                    return conn;
                } else {
                    String location = conn.getHeaderField("Location");
                    // The redirect connection is closed before the next hop, so only the final
                    // connection stays open.
                    conn.disconnect();
                    url = location;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return null;
    }

    /**
     * Reads to the end in 1 KB chunks. If a read fails partway, the bytes read so far are kept and
     * no error reaches the caller. The input stream is not closed here; the callers'
     * try-with-resources close it. An empty stream, or a charset the platform does not support,
     * gives "".
     */
    public static String readStreamAsString(InputStream in, String charset) {
        byte[] buffer = new byte[1024];
        int length;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((length = in.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
        } catch (IOException e) {
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        String responseMessage = "";
        byte[] responseByte = baos.toByteArray();
        if (responseByte != null && responseByte.length > 0) {
            try {
                responseMessage = new String(responseByte, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return responseMessage;
    }

    public static HttpURLConnection openGetConnection(String url) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            if (conn == null) {
                return null;
            }
            conn.setRequestMethod("GET");
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // 获取重定向请求的URL
                String location = conn.getHeaderField("Location");
                if (!location.contains("http")) {
                    location = url + "/" + location;
                }
                conn.disconnect();
                // no connection is returned if the redirect target cannot be opened
                conn = null;
                conn = openConnection(location);
                if (conn == null) {
                    return null;
                }
                conn.setRequestMethod("GET");
                conn.setUseCaches(true);
                conn.setDoInput(true);
                conn.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Runs synchronously on the calling thread. When openGetConnection yields null, no callback
     * method runs at all, and the connection is always disconnected at the end.
     */
    public static void fetchText(String url, ResponseCallback callback) {
        HttpResponse httpResult = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = openGetConnection(url);
            if (conn != null) {
                httpResult.headers = conn.getHeaderFields();
                httpResult.code = conn.getResponseCode();
                String msg = conn.getResponseMessage();
                String contentType = httpResult.getContentType();
                if (StringUtils.isEmpty(contentType)) {
                    contentType = "text/*";
                }
                String charset = getCharset(contentType);
                int HttpResult = httpResult.code; // 服务器返回的状态码
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    if (isTextContentType(contentType)) {
                        try (InputStream in = conn.getInputStream()) {
                            httpResult.message = readStreamAsString(in, charset);
                        }
                    }
                    if (callback != null) callback.onError(httpResult);
                } else {
                    // 响应码不是200时的处理逻辑
                    if (callback != null) callback.onResponse(httpResult);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from reading the body, is reported with code 500.
            httpResult.code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            e.getMessage();
            if (callback != null) callback.onResponse(httpResult);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the whole stream as a raw application/octet-stream body to a fixed OCR address, which
     * hosted() may reroute. The stream is not closed here, so the caller still owns it. The body
     * is read only for status 200; otherwise message is not set here, and a connection that cannot
     * be opened gives a fresh HttpResponse.
     */
    public static HttpResponse uploadOcrImage(TreeMap heads, FileInputStream file) {
        String targetUrl = "https://api.textin.com/home/user_trial_ocr?service=text_recognize_3d1";
        HttpResponse httpResult = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = openConnection(targetUrl);
            if (conn == null) {
                return httpResult;
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (androidx.activity.n_2.J(heads)) {
                // Headers from heads are set after Content-Type, and setRequestProperty replaces
                // an existing value, so a Content-Type entry in heads overrides the octet-stream
                // type.
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) heads.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setUseCaches(true);
            // 发送文件数据
            conn.setDoInput(true);
            conn.setDoOutput(true); // 需要输出
            conn.connect();
            OutputStream out = conn.getOutputStream();
            app.io.StreamUtils.copy(file, out);
            out.close();

            httpResult.headers = conn.getHeaderFields();
            httpResult.code = conn.getResponseCode();
            String msg = conn.getResponseMessage();
            String contentType = httpResult.getContentType();
            String charset = getCharset(contentType);
            int HttpResult = httpResult.code; // 服务器返回的状态码
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    httpResult.message = readStreamAsString(in, charset);
                }
            }
        } catch (Exception e) {
            httpResult.code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            e.getMessage();
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResult;
    }

    /**
     * A null or empty body sends zero bytes. Unlike uploadOcrImage, a non-200 answer's error
     * stream is read too, so the server's error text ends up in message. Any exception sets code
     * 500, and the stream and connection are closed in finally in either case.
     */
    public static HttpResponse postJson(String targetUrl, String postDate, HashMap heads) {
        HttpResponse httpResult = new HttpResponse();
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            conn = openConfiguredConnection(10000, targetUrl, false);
            if (conn == null) {
                return httpResult;
            }
            if (StringUtils.isEmpty(postDate)) postDate = "";
            conn.setRequestMethod("POST");
            if (StringUtils.isNotEmpty("application/json;charset=UTF-8")) {
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            }
            if (androidx.activity.n_2.J(heads)) {
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) heads.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.setDoOutput(true); // 需要输出
            conn.connect();
            //传送json数据
            OutputStream out = conn.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // the declared Content-Type.
            out.write(postDate.getBytes());
            out.flush();
            out.close();

            httpResult.headers = conn.getHeaderFields();
            httpResult.code = conn.getResponseCode();
            String msg = conn.getResponseMessage();
            String contentType = httpResult.getContentType();
            String charset = getCharset(contentType);
            int HttpResult = httpResult.code; // 服务器返回的状态码
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                inputStream = conn.getErrorStream();
            }
            if (inputStream != null) {
                httpResult.message = readStreamAsString(inputStream, charset);
            }
        } catch (Exception e) {
            httpResult.code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            e.getMessage();
            e.printStackTrace();
        } finally {
            app.io.StreamUtils.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResult;
    }

    public static LoadRequest resolveUrl(SearchEngine configItem, String value) {
        if (configItem == null) {
            configItem = Launcher.currentSearchEngine;
        }
        if (isAboutBlank(value, false)) {
            return LoadRequest.blank;
        }
        try {
            URL url = new URL(value);
            return LoadRequest.create(url.toString(), null);
        } catch (Exception error) {
            try {
                Matcher matcher = Patterns.WEB_URL.matcher("http://" + value);
                if (matcher.matches()) {
                    return LoadRequest.create("http://" + value, null);
                } else {
                    return LoadRequest.fromConfig(configItem, value);
                }
            } catch (Exception error2) {
                return LoadRequest.fromConfig(configItem, value);
            }
        }
    }

    /**
     * Cuts at whichever of '?' or '#' comes first: "a/b?x=1#f" and "a/b#f?x" both give "a/b". A
     * url with neither is returned unchanged, and null gives null.
     */
    public static String stripQueryAndFragment(String url) {
        if (url == null) {
            return null;
        }
        int queryIndex = url.indexOf('?');
        int fragmentIndex = url.indexOf('#');
        int cutIndex = -1;
        if (queryIndex >= 0 && fragmentIndex >= 0) {
            cutIndex = Math.min(queryIndex, fragmentIndex);
        } else if (queryIndex >= 0) {
            cutIndex = queryIndex;
        } else if (fragmentIndex >= 0) {
            cutIndex = fragmentIndex;
        }

        if (cutIndex >= 0) {
            return url.substring(0, cutIndex);
        } else {
            return url;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException and the cast is erased, so the
        // original checked exception is thrown unchanged. The RuntimeException return type only
        // lets callers write "throw sneakyThrow(e)"; the method never returns normally.
        throw (T) thrown;
    }

}
