package app.util2;

import app.continuation.TaskContext;

/**
 * Last handler of a task's uncaught exception: the current thread's uncaught-exception handler.
 */
final class FallbackErrorHandler {
    private FallbackErrorHandler() {
    }

    static void handle(TaskContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
