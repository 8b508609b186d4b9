/*
 * Response callback that sets up a UuOcrEngine session. onResponse does nothing. onError first
 * takes a token from the response body, then scans cookie headers for a user id. The token written
 * into the engine's shared field is what recognize checks after the fetch to decide whether to
 * continue.
 */
package app.ocr;

import androidx.activity.n_2;

import app.files.StringUtils;
import app.http.HttpResponse;
import app.http.ResponseCallback;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class UuCookieInterceptor implements ResponseCallback {
    public final UuOcrEngine owner;

    public UuCookieInterceptor(final UuOcrEngine engine) {
        this.owner = engine;
    }

    @Override
    public final void onResponse(HttpResponse response) {
    }

    @Override
    public final void onError(HttpResponse response) {
        String body = response.message;
        // The first TOKEN_PATTERN match, searched from the start of the body, supplies group 1 as
        // the token. With no match the token stays null, and recognize then returns "".
        Matcher matcher = UuOcrEngine.TOKEN_PATTERN.matcher(body);
        if (matcher.find(0)) {
            this.owner.token = matcher.group(1);
            UuOcrEngine engine = this.owner;
            // Quote characters are stripped from the captured token.
            engine.token = engine.token.replace("'", "");
        }

        if (n_2.J(response.headers)) {
            for (Map.Entry<String, List<String>> entry : response.headers.entrySet()) {
                String rawKey = entry.getKey();
                String key = StringUtils.isNotEmpty(rawKey) ? rawKey.toLowerCase() : "";
                List<String> value = entry.getValue();
                String cookie;
                if (n_2.I(value)) {
                    // Only the first value of each header is examined. When n_2.I rejects the
                    // list, the cookie is "" and the check below skips it.
                    cookie = value.get(0);
                } else {
                    cookie = "";
                }
                if (key.contains("cookie") && StringUtils.isNotEmpty(cookie)) {
                    Matcher userIdMatcher = UuOcrEngine.USER_ID_PATTERN.matcher(cookie);
                    if (userIdMatcher.find(0)) {
                        // The user id is matched but not stored.
                        UuOcrEngine engine = this.owner;
                        userIdMatcher.group(1);
                        engine.getClass();
                    }
                }
            }
        }
    }
}
