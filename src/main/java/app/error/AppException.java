/*
 * Checked exception that keeps its own message field, separate from the detail message held by
 * Exception.
 */
package app.error;

public final class AppException extends Exception {
  public static final long serialVersionUID = -1L;
  public String message;

  public AppException(String message) {
    this.message = message;
  }
 
  public AppException(Exception exception) {
    super(exception);
  }
 
  public AppException(Exception exception, String message) {
    super(exception);
    this.message = message;
  }

  public AppException() {
  }

  /**
   * If no message was set, the output ends in " / null", because appending a null String prints
   * null.
   */
  public String toString() {
    String superMessage = super.toString();
    return new StringBuilder(String.valueOf(superMessage)).append(" / ").append(this.message).toString();
  }
}
