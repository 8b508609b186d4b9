/*
 * Recognizes text in an image through a second web service. If no token is held, recognize obtains
 * one through UuCookieInterceptor. It then posts a multipart form holding the token and the image
 * file with OkHttp, and returns the first rows array found in the reply, with punctuation turned
 * into spaces. The token field is shared with the interceptor and reused across calls. An empty
 * path, a missing token, an unsuccessful status or an IOException all yield an empty result.
 */
package app.ocr;

import androidx.activity.n_2;

import app.files.ToastUtils;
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

public final class UuOcrEngine implements OcrEngine {
    public String token;
    /**
     * Captures the text inside the first "rows": [ ... ] and stops at the first ']'. For example,
     * "rows": ["a","b"] yields "a","b".
     */
    public static Pattern ROWS_PATTERN = Pattern.compile("\"rows\":\\s*\\[(.*?)\\]");
    public static Pattern TOKEN_PATTERN =
            Pattern.compile(n_2.v("{}\\s*=\\s*'([\\S]{27})'", "token"));
    public static final Pattern USER_ID_PATTERN =
            Pattern.compile(
                    n_2.v("{}=([^;]*);", "userId"));

    @Override
    public final String getUrl() {
        return "https://api.uutool.cn/photo/ocr/";
    }

    @Override
    public final String recognize(final String imagePath) {
        if (StringUtils.isEmpty(imagePath)) return "";

        if (StringUtils.isEmpty(this.token)) {
            // Clearing the token before the fetch means only a token set by the interceptor during
            // this fetch passes the check below.
            this.token = null;
            NetworkUtils.fetchText("https://uutool.cn/ocr/",
                    new UuCookieInterceptor(this));
            if (StringUtils.isEmpty(this.token)) return "";
        }
        File imageFile = new File(imagePath);
        String name = imageFile.getName();
        String contentTypeFromName = URLConnection.guessContentTypeFromName(imageFile.getName());
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder partBuilder = new MultipartBody.Builder();
        partBuilder.setType(MultipartBody.FORM);
        partBuilder.addFormDataPart("token", this.token);
        // A null media type is passed on when the file name gives no known type or when
        // MediaType.get rejects the guessed one.
        MediaType type = null;

        try {
            if (contentTypeFromName != null) type = MediaType.get(contentTypeFromName);
        } catch (IllegalArgumentException ignored) {
        }

        RequestBody fileRequestBody = RequestBody.create(type, imageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", name, fileRequestBody);
        partBuilder.addPart(body);
        MultipartBody multipartBody = partBuilder.build();
        Headers headers = Headers.of("User-Agent", NetworkUtils.userAgent);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(NetworkUtils.hosted("https://api.uutool.cn/photo/ocr/"));
        requestBuilder.headers(headers);
        requestBuilder.method("POST", multipartBody);
        Request request = requestBuilder.build();
        String result = "";
        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                // The response is closed on both paths. On failure it is closed before the error
                // is rethrown, with any close error attached as suppressed, in the same way as
                // try-with-resources.
                try {
                    // A non-2xx status leaves the result empty.
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    } else {
                        result = "";
                    }
                } catch (Throwable e) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                response.close();
            } else {
                result = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String text = result;
        String finalResult = "";
        Matcher matcher = ROWS_PATTERN.matcher(text);
        if (matcher.find(0)) {
            finalResult = matcher.group(1);
        }

        // The extracted rows text keeps its quotes and commas until the shared punctuation pattern
        // replaces its matches with spaces.
        text = ToastUtils.punctuationPattern.matcher(finalResult).replaceAll(" ").trim();
        return text;
    }
}
