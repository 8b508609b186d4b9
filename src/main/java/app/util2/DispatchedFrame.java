package app.util2;

import app.frames.CallFrame;

/**
 * A call frame that resumes through a dispatcher; the search for an undispatched caller stops here.
 */
public interface DispatchedFrame extends CallFrame {
}
