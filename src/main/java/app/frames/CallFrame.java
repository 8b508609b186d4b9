package app.frames;

/**
 * A frame of a suspended call chain.
 */
public interface CallFrame {
    /** The frame that called this one, or null at the top. */
    CallFrame callerFrame();
}
