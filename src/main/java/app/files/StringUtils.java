/*
 * Null-tolerant CharSequence checks plus a bounded replace. isEmpty treats spaces as content,
 * while isBlank does not.
 */
package app.files;

public final class StringUtils {
  
  public static boolean isEmpty(CharSequence value) {
    return value == null || value.length() == 0;
  }
  
  public static boolean isNotEmpty(CharSequence value) {
    return !isEmpty(value);
  }

  /* Null, empty or only white space. */
  public static boolean isBlank(CharSequence value) {
    return value == null || value.toString().trim().isEmpty();
  }
  
  /* Replaces up to limit occurrences of target (all of them when limit is negative). */
  public static String replaceLimited(int limit, String source, String target, String replacement) {
    if (isEmpty(source) || isEmpty(target) || replacement == null || limit == 0) {
      return source;
    }
    int found = source.indexOf(target, 0);
    if (found == -1) {
      return source;
    }
    // Sizes the buffer only: extra length per replacement times a budget capped at 64, or 16 when
    // unlimited. It does not limit replacements.
    int delta = Math.max(0, replacement.length() - target.length());
    int budget = limit < 0 ? 16 : limit <= 64 ? limit : 64;
    StringBuilder out = new StringBuilder(source.length() + delta * budget);
    int from = 0;
    while (found != -1) {
      out.append(source, from, found).append(replacement);
      from = found + target.length();
      // A negative limit never reaches zero here, so every occurrence is replaced.
      // replaceLimited(2, "aaa", "a", "bb") gives "bbbba".
      if (--limit == 0) {
        break;
      }
      found = source.indexOf(target, from);
    }
    return out.append(source, from, source.length()).toString();
  }
}
