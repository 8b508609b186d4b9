package app.ids;

/**
 * A 128-bit id: 48 bits of milliseconds, then 80 random bits. toString gives the 26 characters of
 * Crockford's base 32, so ids sort by creation time.
 */
public final class GeneratedId {
  private static final char[] ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();

  public final long mostSignificantBits;
  public final long leastSignificantBits;

  public GeneratedId(long mostSignificantBits, long leastSignificantBits) {
    this.mostSignificantBits = mostSignificantBits;
    this.leastSignificantBits = leastSignificantBits;
  }

  /**
   * The first two random bytes fill the low 16 bits of the upper half, the other eight the lower
   * half.
   */
  public GeneratedId(long timeMillis, byte[] random) {
    this((timeMillis << 16) | ((random[0] & 0xFFL) << 8) | (random[1] & 0xFFL), toLong(random, 2));
  }

  private static long toLong(byte[] bytes, int offset) {
    long value = 0;
    for (int i = offset; i < offset + 8; i++) {
      value = (value << 8) | (bytes[i] & 0xFF);
    }
    return value;
  }

  @Override
  public String toString() {
    char[] out = new char[26];
    long hi = mostSignificantBits;
    long lo = leastSignificantBits;
    // Five bits at a time from the low end; the top character holds the last three bits.
    for (int i = 25; i >= 0; i--) {
      out[i] = ALPHABET[(int) (lo & 31)];
      lo = (lo >>> 5) | (hi << 59);
      hi >>>= 5;
    }
    return new String(out);
  }
}
