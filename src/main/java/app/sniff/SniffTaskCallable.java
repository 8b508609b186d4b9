/*
 * Background job whose type picks the work. Type 0 saves a SniffBlackList and returns the save's
 * success flag; any other type returns a FaviconTarget's first result string trimmed, or null when
 * that string is null or blank.
 */
package app.sniff;

import app.history.FaviconTarget;

import java.util.concurrent.Callable;

public final class SniffTaskCallable implements Callable {
    public final int type;
    public final Object source;

    public SniffTaskCallable(int type, Object source) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final Object call() {
        switch (type) {
            case 0:
                return ((SniffBlackList) source).getSaveResult();

            default: {
                FaviconTarget target = (FaviconTarget) source;
                String trimmed = target.result[0];
                return (trimmed == null || trimmed.trim().isEmpty()) ? null : trimmed.trim();
            }
        }
    }
}
