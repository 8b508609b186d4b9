package app.constants;

import java.lang.ref.WeakReference;

/**
 * Holds the live instance of a screen (the main screen sets it in onCreate). Reading it through
 * its owner's static field also loads the owner class.
 */
public final class ConstantHolder<T> {
    public WeakReference<T> ref = new WeakReference<>(null);
}
