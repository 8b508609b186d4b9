/*
 * Supplies new unstarted threads named mmd-warm-settle, each wrapping the given task.
 */
package com.alvaza.browser.mmd;

import java.util.concurrent.ThreadFactory;

public final class WarmThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "mmd-warm-settle");
    }
}
