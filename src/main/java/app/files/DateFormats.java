package app.files;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/* Shared date/time formatters:
   "yyyy-MM-dd HH:mm:ss" in the system time zone, a compact digit-only
   variant ("yyyyMMddHHmmss"), a current-timestamp helper,
   and epoch-millisecond formatting using new formatter instances. */
public final class DateFormats {

  /**
   * Read once at class load, so later changes to the device time zone do not reach this formatter.
   */
  public static final ZoneId systemZone  = ZoneId.systemDefault();
  public static final DateTimeFormatter formatter = DateTimeFormatter
      .ofPattern("yyyy-MM-dd HH:mm:ss")
      .withZone(systemZone);

  public static String formatDate(Date date) {
    return createFormatter().format(date);
  }

  /**
   * Builds a new SimpleDateFormat on every call, since that class is not thread-safe and must not
   * be shared across threads.
   */
  public static SimpleDateFormat createFormatter() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    format.setTimeZone(TimeZone.getDefault());
    return format;
  }

  public static String timestampForFile() {
    Date n = new Date();
    // Produces 14 digits, largest unit first, so names built from it sort by time.
    return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(n);
  }

  public static String currentTimestamp() {
    Date d = new Date();
    return createFormatter().format(d);
  }

  public static String formatMillis(long millis) {
    return createFormatter().format(new Date(millis));
  }
}
