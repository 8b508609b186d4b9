/*
 * Picks which image url to download for pageUrl, then downloads it once. Other http urls go
 * through a redirect check, an HTML pattern scan and favicon.ico reachability probes. Non-http
 * urls yield no download. A decodable 200 response fills cache under cacheKey and is written as
 * PNG to both files.
 */
package app.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.icons.IconFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Resolves the favicon of a page url (following one redirect, matching icon
   patterns in the page and falling back to "/favicon.ico" urls), then fetches,
   decodes and stores the bitmap in the memory cache and in two files.
   Pages without an icon are recorded in a failure set; the callback always
   runs at the end. */
public final class FaviconFetcher implements Runnable {
  public final String pageUrl;
  public final Map cache;
  public final String cacheKey;
  public final File cacheFile;
  public final File mirrorFile;
  public final Runnable callback;

  @Override
  public final void run() {
    String iconUrl = pageUrl;
    HttpURLConnection conn = null;
    // Every exit from this block leaves iconUrl as the url to download, or as null. The early
    // break for image extensions keeps pageUrl unchanged.
    label: {
      boolean isWeb = NetworkUtils.isHttpUrl(iconUrl);
      if (isWeb) {
        // the url already points to an image
        if (iconUrl.endsWith("png") || iconUrl.endsWith("jpg")
            || iconUrl.endsWith("jpeg") || iconUrl.endsWith("ico") || iconUrl.endsWith("svg")) {
          break label;
        }
        // may redirect to other domains, get real redirected url
        String url2 = iconUrl;
        try {
          conn = NetworkUtils.openConnection(url2);
          conn.connect();
          if (conn.getResponseCode() == 301 || conn.getResponseCode() == 302) {
            String newUrl = conn.getHeaderField("Location");
            if (!newUrl.contains("http")) {
              newUrl = new URL(new URL(url2), newUrl).toString();
            }
            String redirected2 = newUrl;
            url2 = redirected2;
          }
        } catch (Exception ignored) {
        } finally {
          if (conn != null) {
            conn.disconnect();
          }
        }
        String target = url2;
        String html;
        String iconUrlFound = null;
        try {
          html = UrlPatterns.fetchPage(target);
          if (!StringUtils.isEmpty(html)) {
            // Patterns are tried in allPatterns order. The first one that matches supplies group 1
            // as href, and later patterns are not consulted.
            for (Pattern pattern : UrlPatterns.allPatterns) {
              Matcher matcher = pattern.matcher(html);
              if (matcher.find()) {
                String href = matcher.group(1);
                if (href.startsWith("//")) {
                  href = "https:" + href;
                }
                if (href.contains("http")) {
                  iconUrlFound = href;
                } else {
                  URL base = new URL(target);
                  String iconUrl2;
                  if (href.startsWith("//")) {
                    iconUrl2 = base.getProtocol() + ":" + href;
                  } else if (href.charAt(0) == '/') {
                    iconUrl2 = base.getProtocol() + "://" + base.getHost() + href;
                  } else {
                    iconUrl2 = new URL(base, href).toString();
                  }
                  iconUrlFound = iconUrl2;
                }
                break;
              }
            }
          }
        } catch (Exception ee) {
          // A failed fetch or parse is only printed. iconUrlFound keeps whatever was set, usually
          // null, and the fallbacks below take over.
          ee.printStackTrace();
        }
        String iconUrl3;
        // A found url that is not base64 data is used only if isUrlReachable accepts it.
        if (!IconFiles.isBase64Image(iconUrlFound)) {
          String iconUrl4;
          boolean isbase64Url = NetworkUtils.isUrlReachable(iconUrlFound);
          if (isbase64Url) {
            iconUrl3 = iconUrlFound;
          } else {
                URL iconURL;
                URL baseURL;
                try {
                  iconURL = new URL(iconUrl);
                  baseURL = new URL(target);
                }
                catch (MalformedURLException e) {
                  e.printStackTrace();
                  iconUrl = null;
                  // A malformed url leaves the block with iconUrl null, so only the failure is
                  // recorded below.
                  break label;
                }
            iconUrl4 = baseURL.getProtocol() + "://" + baseURL.getHost() + "/" + "favicon.ico";
            boolean isbase64Url2 = NetworkUtils.isUrlReachable(iconUrl4);
            if (isbase64Url2) {
              iconUrl3 = iconUrl4;
            } else {
              String path = "/";
              iconUrl3 = iconURL.getProtocol() + "://" + iconURL.getHost() + path + "favicon.ico";
              boolean isbase64Url3 = NetworkUtils.isUrlReachable(iconUrl3);
              if (!isbase64Url3) {
                iconUrl3 = null;
              }
            }
          }
        } else if (IconFiles.isBase64Image(iconUrlFound)) {
          label31: {
            URL iconURL;
            try {
              iconURL = new URL(target);
            }
            catch (MalformedURLException e) {
              e.printStackTrace();
              iconUrl3 = target;
              break label31;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(iconURL.getHost());
            if (StringUtils.isEmpty(iconURL.getPath()))
              sb.append("/favicon.ico");
            else
              sb.append(iconURL.getPath().endsWith("/") ? iconURL.getPath() : iconURL.getPath() + "/").append("favicon.ico");
            iconUrl3 = iconURL.getProtocol() + "://" + sb.toString();
            String p = NetworkUtils.getIconCachePath(NetworkUtils.getFaviconKey(iconURL.toString()));
            File file = new File(p);
            if (!file.exists())
              IconFiles.saveBase64Image(file, iconUrlFound);
            p = NetworkUtils.getIconCachePath(NetworkUtils.getFaviconKey(iconURL.getProtocol() + "://" + NetworkUtils.getRootDomain(target)));
            file = new File(p);
            if (!file.exists())
              IconFiles.saveBase64Image(file, iconUrlFound);
          }
        } else {
          iconUrl3 = target;
        }
        iconUrl = iconUrl3;
        break label;
      }
      // not a web url
      iconUrl = null;
    }
    try {
      // A null or empty url means no download, and pageUrl is added to loadingUrls instead.
      boolean noIcon = StringUtils.isEmpty(iconUrl);
      if (noIcon) {
        NetworkUtils.loadingUrls.add(pageUrl);
      } else {
        HttpURLConnection connIcon = conn = NetworkUtils.openConnection(iconUrl);
        int respCode = connIcon.getResponseCode();
        // Any code other than 200 is recorded the same way. A 200 body that does not decode to a
        // bitmap writes nothing and records nothing.
        if (respCode == 200) {
          try (InputStream stream = connIcon.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
              // The memory cache is filled before the files, so a failing file write still leaves
              // the bitmap in cache. The outer catch prints that exception.
              cache.put(cacheKey, bitmap);
              try (FileOutputStream fileStream = new FileOutputStream(cacheFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                fileStream.flush();
              }
              try (FileOutputStream mirrorStream = new FileOutputStream(mirrorFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, mirrorStream);
                mirrorStream.flush();
              }
            }
          }
        } else {
          NetworkUtils.loadingUrls.add(pageUrl);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
      // Runs after the disconnect on every path: success, a recorded failure or a caught
      // exception.
      if (callback != null) {
        callback.run();
      }
    }
  }
  public FaviconFetcher(String url, ConcurrentHashMap cache, String cacheKey, File cacheFile, File mirrorFile, Runnable callback) {
    this.pageUrl = url;
    this.cache = cache;
    this.cacheKey = cacheKey;
    this.cacheFile = cacheFile;
    this.mirrorFile = mirrorFile;
    this.callback = callback;
  }
}
