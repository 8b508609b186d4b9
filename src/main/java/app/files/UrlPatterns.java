package app.files;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/* Page download and the patterns that find a page's icon link; group 1 of each is the href. */
public final class UrlPatterns {

    /* Tried in order: rel before href, href before rel, then the touch icon. */
    public static List<Pattern> allPatterns = Arrays.asList(
            Pattern.compile("<link[^>]*?rel=[\"'](?:shortcut )?icon[\"'][^>]*?href=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<link[^>]*?href=[\"']([^\"']+)[\"'][^>]*?rel=[\"'](?:shortcut )?icon[\"']", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<link[^>]*?rel=[\"']apple-touch-icon[^\"']*[\"'][^>]*?href=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE));

    /* The page's text, or "" when it does not answer 200. */
    public static String fetchPage(String url) throws Exception {
        HttpURLConnection conn = NetworkUtils.openGetConnection(url);
        if (conn == null) {
            return "";
        }
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                return NetworkUtils.readStreamAsString(in, NetworkUtils.getCharset(conn.getContentType()));
            }
        } finally {
            conn.disconnect();
        }
    }
}
