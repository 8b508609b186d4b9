package app.util;

/**
 * Whether flings are ignored for now, and since when (uptime ms).
 */
public final class FlingBlocker {
    public boolean blocked;
    public long blockTime;
}
