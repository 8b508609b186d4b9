/*
 * Response callback that fills an EjiaUploader's csrfToken and cookie from the fetched upload
 * page. All the work happens in onError, and onResponse does nothing. The uploader must set cookie
 * to a non-null string first, because values are appended to it.
 */
package upload;

import androidx.activity.n_2;

import app.text.StringFormatter;

import app.files.StringUtils;
import app.http.HttpResponse;
import app.http.ResponseCallback;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class CsrfCookieListener implements ResponseCallback {
    public final EjiaUploader uploader;

    public CsrfCookieListener(EjiaUploader uploader) {this.uploader = uploader;}

    @Override
    public void onResponse(HttpResponse response) {

    }

    @Override
    public void onError(HttpResponse response) {
        String html = response.message;

        // The first match's capture is the text inside the content attribute that follows the
        // csrf-token marker.
        Matcher matcher = EjiaUploader.csrfPattern.matcher(html);
        if (matcher.find(0)) {
            uploader.csrfToken = matcher.group(1);
        }

        Map<String, List<String>> headers = response.headers;
        if (n_2.J(headers)) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                // Header names are lowercased, so any header whose name contains cookie, such as
                // Set-Cookie, matches regardless of case.
                key = StringUtils.isNotEmpty(key) ? key.toLowerCase() : "";

                List<String> value = entry.getValue();
                if (key.contains("cookie") && n_2.I(value)) {
                    for (String str : value) {
                        String extract = StringFormatter.concat(str, ";");
                        // Every value of every matching header is appended, so repeated calls keep
                        // growing the string.
                        uploader.cookie += extract;
                    }
                }
            }
        }
    }
}
