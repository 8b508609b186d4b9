/*
 * Uploads a local image to an upload endpoint, using a daily auth token that
 * ZixiaoyunCookieListener scrapes from a related home page. The token and session id are kept on
 * the instance. If either is empty, both are reset and the page is fetched again, but only the
 * token must be present to continue. The multipart form carries the file name, a generated uuid, a
 * rename mode and the token, and the request sends no cookie. upload blocks on the network and
 * returns the image address or an empty string.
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

public final class ZixiaoyunUploader implements ImageUploader {
    public static final Pattern sessionPattern = Pattern.compile("PHPSESSID=([^;]*);");
    /**
     * Matches authToken_today followed by a colon, with optional spaces around it, and captures
     * exactly 28 digits or uppercase letters in quotes.
     */
    public static final Pattern authTodayPattern = Pattern.compile("authToken_today\\s*:\\s*\"([0-9A-Z]{28})\"");

    public String sessionId;
    public String authToken;

    public Pattern urlPattern = Pattern.compile("url\":\"([^\"]*)\"");

    @Override
    public String getUploadUrl() {
        return "https://uy.wzznft.com/localup.php";
    }

    @Override
    public String upload(String imagePath) {
        if (StringUtils.isEmpty(imagePath)) {
            return "";
        }

        // sessionId is part of this test but not of the one below, so a page that yields a token
        // but no session id leads to a refetch on every upload.
        if (StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(authToken)) {
            sessionId = null;
            authToken = null;
            NetworkUtils.fetchText("https://zixiaoyun.com/", new ZixiaoyunCookieListener(this));

            // Only the token decides whether the upload goes ahead; the session id is not sent in
            // this request.
            if (StringUtils.isEmpty(authToken)) {
                return "";
            }
        }

        File file = new File(imagePath);

        String fileName = file.getName();
        String contentType = URLConnection.guessContentTypeFromName(file.getName());

        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder part = new MultipartBody.Builder();
        part.setType(MultipartBody.FORM);
        // The file name is sent both as its own field and as the file part's name.
        part.addFormDataPart("name", fileName);
        part.addFormDataPart("uuid", n_2.e0());
        part.addFormDataPart("nameMode", "isRenameMode");
        part.addFormDataPart("authToken_today", authToken);

        MediaType type;
        // A null or unparsable guess leaves the media type null instead of failing.
        try {
            type = contentType == null ? null : MediaType.get(contentType);
        } catch (IllegalArgumentException e) {
            type = null;
        }
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(type, file));
        part.addPart(filePart);
        MultipartBody body = part.build();

        // Only Origin, Referer and User-Agent are set; authentication rides on the form token.
        Headers headers = Headers.of (
                "Origin",
                "https://zixiaoyun.com/",
                "Referer",
                "https://zixiaoyun.com/",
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
                // A non-2xx status discards the body, so the result is empty.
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
        // Backslashes are stripped to unescape "\/", and then every "https" is turned into "http".
        url = url.replace("\\", "");
        url = url.replace("https", "http");
        return url;
    }
}
