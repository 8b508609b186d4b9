package utils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Holds tasks back until run() is called (after the first page has drawn), then runs them in the
 * order given; tasks given after that run at once.
 */
public class DeferredExecutor implements Executor, Runnable {
    public final ArrayList<Runnable> tasks = new ArrayList<>();
    public boolean released;

    @Override
    public void execute(Runnable runnable) {
        if (released) {
            runnable.run();
        } else {
            tasks.add(runnable);
        }
    }

    @Override
    public void run() {
        released = true;
        for (Runnable task : tasks) {
            task.run();
        }
        tasks.clear();
    }
}
