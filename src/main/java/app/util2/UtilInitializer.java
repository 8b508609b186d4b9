package app.util2;

/**
 * Created once while Clock2's companion loads, between its markers and its attribute arrays.
 */
final class UtilInitializer {
}
