package handlers;

/**
 * The click listener that the apps page's icons take.
 */
public final class ItemClickHolder {
    public static final ItemClickListener listener = new ItemClickListener();
}
