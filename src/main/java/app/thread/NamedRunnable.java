/*
 * Runs execute() under a thread name taken at construction, then restores the previous name even
 * if execute throws, so reused threads keep their own names.
 */
package app.thread;

public abstract class NamedRunnable implements Runnable {

    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = androidx.activity.n_2.v(format, args);
    }

    @Override
    public final void run() {
        final String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    public abstract void execute();

}
