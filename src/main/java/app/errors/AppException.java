/*
 * Checked exception whose two-argument form folds the cause's message into its own text; the cause
 * itself is not attached.
 */
package app.errors;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    /*
     * 消息与 e 的消息分两行拼接，null 时以空串代替
     * */
    public AppException(String msg, Exception e) {
        super(String.format("%s\n%s", msg == null ? "" : msg, e != null ? e.getMessage() : ""));
    }


}
