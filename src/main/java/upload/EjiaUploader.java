/*
 * Uploads a local image to a web image host: it first scrapes a CSRF token and session cookies
 * from the host's upload page, then posts a multipart form that carries them. The token and cookie
 * live on the instance and later uploads reuse them. They are refetched only when either is empty,
 * and a failed upload does not clear them. upload blocks on the network and returns the hosted
 * address, or an empty string when the path, file, session or response is missing.
 */
package upload;

import androidx.activity.n_2;

import app.files.NetworkUtils;
import app.files.StringUtils;


import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EjiaUploader implements ImageUploader {
    // csrf-token

    public static Pattern csrfPattern = Pattern.compile(n_2.v("{}\"\\s*content=\"([^\"]*)\"", "csrf-token"));

    /**
     * Captures the first "url" string in the JSON reply and allows whitespace after the colon.
     */
    public static Pattern urlPattern = Pattern.compile("url\":\\s*\"([^\"]*)\"");

    public String csrfToken;
    public String cookie;

    @Override
    public String getUploadUrl() {
        return "https://www.ejiaimg.cn/upload/";
    }

    @Override
    public String upload(String imagePath) {
        if (StringUtils.isEmpty(imagePath)) {
            return "";
        }

        // 触发刷新token & cookie
        if (StringUtils.isEmpty(cookie) || StringUtils.isEmpty(csrfToken)) {
            // Both are reset before fetching so stale and fresh halves cannot mix. cookie starts
            // empty because the listener appends to it.
            csrfToken = null;
            cookie = "";
            NetworkUtils.fetchText("https://www.ejiaimg.cn/upload", new CsrfCookieListener(this));

            // The listener's results are checked right after fetchText returns, so they count only
            // if it has run by then.
            if (StringUtils.isEmpty(cookie) || StringUtils.isEmpty(csrfToken)) {
                return "";
            }
        }

        File file = new File(imagePath);
        if(!file.exists()) {
            return "";
        }

        String fileName = file.getName();
        // A null or unparsable guess leaves the media type null rather than failing the upload.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder part = new MultipartBody.Builder();
        part.setType(MultipartBody.FORM);
        part.addFormDataPart("permission", "0");
        part.addFormDataPart("strategy_id", "0");
        part.addFormDataPart("album_id", "0");
        MediaType type;
        try {
            type = contentType == null ? null : MediaType.get(contentType);
        } catch (IllegalArgumentException e) {
            type = null;
        }
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(type, file));
        part.addPart(filePart);
        MultipartBody body = part.build();

        // Headers.of rejects null values; the session check above rules those out for cookie and
        // csrfToken.
        Headers headers = Headers.of (
                "Cookie",
                cookie,
                "X-Csrf-Token",
                csrfToken,
                "Origin",
                "https://www.ejiaimg.cn",
                "Referer",
                "https://www.ejiaimg.cn/upload",
                "User-Agent",
                NetworkUtils.userAgent
        );

        Request.Builder builder = new Request.Builder();
        builder.url(NetworkUtils.hosted(getUploadUrl()));
        builder.headers(headers);

        builder.method("POST", body);

        Request request = builder.build();
        String html = "";
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (response != null) {
                html = response.body().string();
                // A non-2xx status discards the body, so the URL match below finds nothing and the
                // result is empty.
                if (!response.isSuccessful()) {
                    html = "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Matcher matcher = urlPattern.matcher(html);
        String url = "";
        if (matcher.find(0)) {
            url = matcher.group(1);
        }
        // Backslashes are removed to unescape JSON forward slashes written as "\/".
        url = url.replace("\\", "");
        url = url.trim();
        return url;
    }
}
