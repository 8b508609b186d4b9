package handlers;

import android.view.View;

/**
 * The long-click listener that the apps page's icons take; none is set, so a long press does
 * nothing there.
 */
public final class LongClickHolder {
    public static View.OnLongClickListener listener;
}
