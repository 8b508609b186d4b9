package utils;

/**
 * Executors shared by the home screen's model: modelExecutor runs the bind steps of a load, in
 * order, on the main thread.
 */
public final class AppExecutors {
    public static final TaskExecutor modelExecutor = new TaskExecutor();
}
