package com.alvaza.browser.mmd;

import java.util.concurrent.ThreadFactory;

/** Creates the daemon threads used for background model builds. */
public final class BuildThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "mmd-build");
        thread.setDaemon(true);
        return thread;
    }
}
