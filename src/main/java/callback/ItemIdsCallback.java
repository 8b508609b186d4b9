package callback;

/**
 * Receives the ids of items (Launcher.ItemIdsCallbackImpl holds them).
 */
public interface ItemIdsCallback {
}
