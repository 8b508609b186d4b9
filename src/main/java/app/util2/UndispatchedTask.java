package app.util2;

import app.frames.CallFrame;

/**
 * A call frame that runs its task in the caller's thread, without a dispatcher.
 */
public interface UndispatchedTask extends CallFrame {
}
