/*
 * Suited to try-with-resources, since the start time is taken in the constructor and the
 * difference in close. Each level formats the same millisecond value.
 */
package app.files;

import androidx.activity.n_2;

import java.text.DecimalFormat;

/* Autocloseable timing scope: measures the nanoseconds from creation to
   close() and formats the elapsed milliseconds; start() creates a scope
   from a formatted message. */
@SuppressWarnings("unused")
public final class TimedScope implements AutoCloseable {
  public LogLevel level;
  public long startNanos;
  public long elapsedNanos;

  public TimedScope(String message, LogLevel level) {
    this.level = level;
    this.startNanos = System.nanoTime();
    Thread.currentThread().getId();
    // Formats the current thread's group name, name and id through n_2.v; the result is not kept.
    n_2.v("{}|{}|{}", Thread.currentThread().getThreadGroup().getName(),
        Thread.currentThread().getName(), Thread.currentThread().getId());
  }

  /**
   * Always uses LogLevel.low, whatever the pattern.
   */
  public static TimedScope start(String pattern, Object... args) {
    String message = n_2.v(pattern, args);
    return new TimedScope(message, LogLevel.low);
  }

  @Override
  public final void close() {
    // Measured from the same startNanos on each call, so a second close gives a larger value.
    elapsedNanos = System.nanoTime() - startNanos;
    switch (level) {
      case high:
      case normal:
        // 1,234,500,000 ns divides to 1234.5 ms and formats as "1,234.5". The string is not kept.
        new DecimalFormat("#########,###.######").format((double) elapsedNanos / 1000000.0D);
        break;
      case low:
        new DecimalFormat("#########,###.######").format((double) elapsedNanos / 1000000.0D);
        break;
    }
  }

  public enum LogLevel {
    high,
    normal,
    low;
  }
}
