/*
 * Uploads a local image by posting a multipart form to a host's JSON endpoint. The request is
 * authenticated with a PHPSESSID cookie and an auth token that ImgbbCookieListener scrapes from
 * the home page. The session id and token are kept on the instance and reused until either is
 * empty; then both are reset and fetched again. upload blocks on the network and returns the image
 * address from the reply, or an empty string when the path, session or response is missing.
 */
package upload;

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

public final class ImgbbUploader implements ImageUploader {
    /**
     * Both patterns are static, so the listener can use them without an instance.
     */
    public static final Pattern sessionPattern = Pattern.compile("PHPSESSID=([^;]*);");
    public static final Pattern authTokenPattern = Pattern.compile("PF\\.obj\\.config\\.auth_token\\s*=\\s*\"([0-9a-f]{40})\";");

    public String sessionId;
    public String authToken;

    /**
     * Unlike the Ejia pattern, this allows no whitespace after the colon.
     */
    public Pattern urlPattern = Pattern.compile("url\":\"([^\"]*)\"");

    @Override
    public String getUploadUrl() {
        return "https://imgbb.com/json";
    }

    @Override
    public String upload(String imagePath) {
        if (StringUtils.isEmpty(imagePath)) {
            return "";
        }

        if (StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(authToken)) {
            // Both are nulled so a half-filled pair from an earlier fetch is not reused.
            sessionId = null;
            authToken = null;
            NetworkUtils.fetchText("https://imgbb.com/", new ImgbbCookieListener(this));

            // Checked right after fetchText returns, so the values count only if the listener has
            // run by then.
            if (StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(authToken)) {
                return "";
            }
        }

        File file = new File(imagePath);

        String fileName = file.getName();
        String contentType = URLConnection.guessContentTypeFromName(file.getName());

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder part = new MultipartBody.Builder();
        part.setType(MultipartBody.FORM);
        part.addFormDataPart("type", "file");
        part.addFormDataPart("action", "upload");
        part.addFormDataPart("auth_token", authToken);
        part.addFormDataPart("expiration", "PT5M");
        // Current time in milliseconds, sent as a decimal string.
        part.addFormDataPart("timestamp", Long.toString(System.currentTimeMillis()));

        MediaType type;
        try {
            // A null or unparsable guess leaves the media type null instead of failing.
            type = contentType == null ? null : MediaType.get(contentType);
        } catch (IllegalArgumentException e) {
            type = null;
        }
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("source", fileName, RequestBody.create(type, file));
        part.addPart(filePart);
        MultipartBody body = part.build();

        // The session id is the only cookie sent; the auth token travels in the form body instead.
        Headers headers = Headers.of (
                "Cookie",
                "PHPSESSID=" + sessionId,
                "Origin",
                "https://imgbb.com/",
                "Referer",
                "https://imgbb.com/",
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
                // A non-2xx status discards the body, so the result ends up empty.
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
        // Backslashes are stripped to unescape "\/", and then every occurrence of "https" becomes
        // "http".
        url = url.replace("\\", "");
        url = url.replace("https", "http");
        return url;
    }
}
