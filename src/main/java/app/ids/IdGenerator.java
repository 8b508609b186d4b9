/*
 * Builds ids from a millisecond timestamp through a pluggable factory. IdGenerator holds the
 * LongFunction that turns a time into a GeneratedId. IdFactory draws random bytes from its
 * IdSource, and SecureIdSource supplies them from SecureRandom through RandomBytes.
 */
package app.ids;

import java.security.SecureRandom;
import java.time.Clock;
import java.util.function.IntFunction;
import java.util.function.LongFunction;

public final class IdGenerator {

  public final LongFunction<GeneratedId> factory;

  public IdGenerator(IdFactory factory) {
    this.factory = factory;
    Clock.systemUTC();
  }

  public interface IdSource {
  }

  public static final class SecureIdSource implements IdSource {
    public final IntFunction<byte[]> bytes;

    public SecureIdSource() {
      SecureRandom random = new SecureRandom();
      RandomBytes bytesGenerator = new RandomBytes(random);
      this.bytes = bytesGenerator;
    }
  }

  public static final class IdFactory implements LongFunction<GeneratedId> {

    public final IdSource source;

    public IdFactory(SecureIdSource source) {
      this.source = source;
    }

    // A secure source yields the timestamp plus 10 random bytes; otherwise the
    // timestamp is packed with 16 random bits and a second random long.
    public final GeneratedId apply(long timestampMillis) {
      long lowerBits;
      byte[] lowerBytes;
      if (source instanceof SecureIdSource) {
        byte[] bytes = ((SecureIdSource) source).bytes.apply(10);
        return new GeneratedId(timestampMillis, bytes);
      }

      // The shift frees the low 16 bits for random bits, so timestamp bits above bit 47 are lost;
      // a timestamp of 1 becomes 0x10000.
      long shiftedTimestamp = timestampMillis << 16;
      byte[] upperBytes = ((SecureIdSource) source).bytes.apply(8);
      long combined = 0;
      // Reads the 8 bytes big-endian into a long; the 0xFFFF mask then keeps only the last two
      // bytes, so bytes ending 0x12, 0x34 contribute 0x1234.
      for (int i = 0; i < 8; i++) {
        combined = (combined << 8) | (upperBytes[i] & 0xFF);
      }
      long maskedCombined = (combined & 0xFFFFL);
      lowerBits = shiftedTimestamp | maskedCombined;

      lowerBytes = ((SecureIdSource) source).bytes.apply(8);
      long lowerCombined = 0;
      for (int i = 0; i < 8; i++) {
        lowerCombined = (lowerCombined << 8) | (lowerBytes[i] & 0xFF);
      }

      return new GeneratedId(lowerBits, lowerCombined);
    }
  }
}
