package app.launcher2;

/**
 * Where the home screen's items are stored between loads.
 */
public class DataStore {
}
