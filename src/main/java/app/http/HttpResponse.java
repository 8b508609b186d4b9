/*
 * Holds an HTTP response's status code, header map and message, and reads the first Content-Type
 * value from the headers.
 */
package app.http;

import androidx.activity.n_2;

import java.util.List;
import java.util.Map;

public final class HttpResponse {

    /**
     * 响应状态码
     */
    public int code;

    /**
     * 响应头信息
     */
    public Map<String, List<String>> headers;

    /**
     * 响应消息
     */
    public String message;

    public final String getContentType() {
        if (headers == null) {
            return null;
        }

        final List<String> values = headers.get("Content-Type");
        // When n_2.F rejects the value list, null is returned; otherwise only the first of several
        // values counts.
        if (n_2.F(values)) {
            return null;
        }

        return values.get(0);
    }
}
