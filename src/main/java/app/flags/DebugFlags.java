package app.flags;

import java.util.ArrayList;

/**
 * The feature flags that the developer flag toggler lists; the app defines none.
 */
public final class DebugFlags {
    public static final ArrayList flags = new ArrayList();
}
