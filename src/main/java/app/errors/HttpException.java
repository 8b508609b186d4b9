/*
 * AppException that puts a fixed header line above the message when given only a message; the form
 * with a cause adds no header.
 */
package app.errors;

public final class HttpException extends AppException {
    private static final String HTTP_EXCEPTION = "Aria HTTP Exception:";

    public HttpException(String msg) {
        super(String.format("%s\n%s", HTTP_EXCEPTION, msg));
    }

    public HttpException(String msg, Exception e) {
        super(msg, e);
    }

}
