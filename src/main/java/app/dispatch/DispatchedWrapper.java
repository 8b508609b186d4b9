package app.dispatch;

import app.continuation.TaskContinuation;

/**
 * A continuation wrapped for resuming through a dispatcher; its toString describes both.
 */
public interface DispatchedWrapper extends TaskContinuation {
}
