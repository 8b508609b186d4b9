package util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by the launcher. WORKER is one background thread, so the model's loads run one
 * after another in the order they were queued.
 */
public final class TaskExecutors {
    public static final Executor WORKER = Executors.newSingleThreadExecutor();
}
