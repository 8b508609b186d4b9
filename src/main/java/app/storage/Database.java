package app.storage;

/**
 * State of the app's SQLite storage.
 */
public final class Database {
    /**
     * Set when SQLite reported a full disk while saving history.
     */
    public static volatile boolean diskFull;
}
