/*
 * Holds one process-wide id generator backed by SecureRandom bytes.
 */
package app.ids;

public final class SharedIds {
  public static final IdGenerator generator = new IdGenerator(new IdGenerator.IdFactory(new IdGenerator.SecureIdSource()));
}
