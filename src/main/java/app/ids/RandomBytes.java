/*
 * Adapts a Random into an IntFunction that returns a new array of the requested length, filled by
 * nextBytes; a length of zero gives an empty array.
 */
package app.ids;

import java.util.Random;
import java.util.function.IntFunction;

public final class RandomBytes implements IntFunction<byte[]> {

  public final Random random;

  public RandomBytes(Random rand) {
    this.random = rand;
  }

  public final byte[] apply(int length) {
    Random rand = this.random;
    byte[] array = new byte[length];
    rand.nextBytes(array);
    return array;
  }
}
