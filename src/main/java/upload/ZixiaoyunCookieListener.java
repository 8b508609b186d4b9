/*
 * Response callback that fills a ZixiaoyunUploader's authToken and sessionId from the host's home
 * page; only onError acts. The token is a run of 28 digits or uppercase letters assigned to
 * authToken_today in the page. The session id comes from the first value of any header whose name
 * contains cookie.
 */
package upload;

import androidx.activity.n_2;

import app.files.StringUtils;
import app.http.HttpResponse;
import app.http.ResponseCallback;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class ZixiaoyunCookieListener implements ResponseCallback {
    public final ZixiaoyunUploader uploader;

    public ZixiaoyunCookieListener(ZixiaoyunUploader uploader) {this.uploader = uploader;}

    @Override
    public void onResponse(HttpResponse response) {

    }

    @Override
    public void onError(HttpResponse response) {
        String html = response.message;

        // Only the first match is used. A page without a match leaves authToken null, which the
        // uploader treats as failure.
        Matcher matcher = ZixiaoyunUploader.authTodayPattern.matcher(html);
        if (matcher.find(0)) {
            uploader.authToken = matcher.group(1);
        }

        Map<String, List<String>> headers = response.headers;
        if (n_2.J(headers)) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                key = StringUtils.isNotEmpty(key) ? key.toLowerCase() : "";

                List<String> value = entry.getValue();
                String str = n_2.I(value) ? value.get(0) : "";

                if (key.contains("cookie") && StringUtils.isNotEmpty(str)) {
                    Matcher matcher1 = ZixiaoyunUploader.sessionPattern.matcher(str);
                    // The id must be followed by a semicolon to match, and a later cookie header
                    // overwrites an earlier match.
                    if (matcher1.find(0)) {
                        uploader.sessionId = matcher1.group(1);
                    }
                }
            }
        }
    }
}
