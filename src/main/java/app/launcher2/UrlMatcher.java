package app.launcher2;

import app.filter.FilterSubscription;

import java.util.function.Predicate;

/**
 * A stream filter chosen by mode: 1 keeps the filter subscriptions whose URL equals the argument, ignoring case.
 */
public final class UrlMatcher implements Predicate {
    public final String arg;
    public final int mode;

    public UrlMatcher(String arg, int mode) {
        this.arg = arg;
        this.mode = mode;
    }

    @Override
    public final boolean test(Object obj) {
        switch (mode) {
            case 1:
                return ((FilterSubscription) obj).url.equalsIgnoreCase(arg);
            default:
                return false;
        }
    }
}
