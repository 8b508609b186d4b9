/*
 * Sends work to three places: a fixed pool of background threads sized from the CPU count, one
 * shared Timer for delayed jobs, and a Handler on the main looper. runOnMainThreadAndWait pairs a
 * main-thread post with a LatchRunnable, so the calling thread blocks until that UI work has run.
 */
package app.files;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    public static ExecutorService backgroundExecutor;
    static {
        // Uses cpuCount - 1 threads when more than two CPUs exist, otherwise two; for example 8
        // CPUs give 7 threads, and 1 or 2 CPUs give 2.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        int threadNum = 2;

        if (cpuCount > 2) {
            threadNum = cpuCount - 1;
        }
        backgroundExecutor = Executors.newFixedThreadPool(threadNum);
    }

    @SuppressLint("HandlerLeak")
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public static Timer timer = new Timer();
    public static void runAfterDelay(Runnable task, long delayInMs) {
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // Catching here keeps one failing task from ending the Timer's single thread,
                // which would make every later schedule call fail.
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayInMs);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Blocks the caller until the runnable has finished on the main thread, so it must not be
     * called from the main thread: the posted task could only run once that thread is free.
     */
    public static void runOnMainThreadAndWait(Object[] returnObj, Runnable runnable) {
        CountDownLatch latch = new CountDownLatch(1);
        runOnMainThread(new LatchRunnable(runnable, latch));

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (returnObj != null) {
            Object o = returnObj[0];
        }
    }
}
