/*
 * Response callback that collects cookies for a TextinOcrEngine that holds it. onResponse does
 * nothing, and all the work happens in onError. That work writes straight into the engine's public
 * cookie field, which the engine checks right after its fetch to decide whether to go on.
 */
package app.ocr;

import androidx.activity.n_2;

import app.files.StringUtils;
import app.http.HttpResponse;
import app.http.ResponseCallback;
import app.text.StringFormatter;

import java.util.List;
import java.util.Map;

public final class CookieInterceptor implements ResponseCallback {
    public final TextinOcrEngine cookieHolder;

    public CookieInterceptor(final TextinOcrEngine engine) {
        cookieHolder = engine;
    }

    @Override
    public final void onResponse(HttpResponse response) {
    }

    // Appends every value of the cookie headers to the engine's cookie.
    @Override
    public final void onError(HttpResponse response) {
        if (n_2.J(response.headers)) {
            for (Map.Entry<String, List<String>> entry : response.headers.entrySet()) {
                String rawKey = entry.getKey();
                // Null or empty header names become "" and never match. Lowercasing lets names
                // such as Set-Cookie and set-cookie both match "cookie".
                String key = StringUtils.isNotEmpty(rawKey) ? rawKey.toLowerCase() : "";
                List<String> value = entry.getValue();
                if (key.contains("cookie") && n_2.I(value)) {
                    for (String cookie : value) {
                        TextinOcrEngine engine = cookieHolder;
                        String suffix = StringFormatter.concat(cookie, ";");
                        // Example: starting from "", the values a=1 and b=2 leave the cookie as
                        // "a=1;b=2;". The engine resets its cookie to "" before the fetch, so
                        // nothing is appended to null.
                        engine.cookie = engine.cookie + suffix;
                    }
                }
            }
        }
    }
}
