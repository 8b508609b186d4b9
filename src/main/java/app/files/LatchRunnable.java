/*
 * Runs a wrapped task and then counts down its latch, so a thread waiting on that latch resumes
 * afterward.
 */
package app.files;

import java.util.concurrent.CountDownLatch;

public final class LatchRunnable implements Runnable {
    public final Runnable task;
    public final CountDownLatch latch;

    public LatchRunnable(Runnable task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public final void run() {
        this.task.run();
        this.latch.countDown();
    }
}
