package com.android.launcher3;

import app.sniff.JsBridge;
import app.sniff.SniffCollector;

/**
 * Posted by JsBridge on the main thread. Case 14: the page told its title, which names the media
 * sniffed on it.
 */
public final class PageTitleTask implements Runnable {
    public final Object target;
    public final int type;
    public final Object argument;

    public PageTitleTask(Object target, int type, Object argument) {
        this.target = target;
        this.type = type;
        this.argument = argument;
    }

    @Override
    public void run() {
        SniffCollector collector = ((JsBridge) target).callback;
        collector.pageUrl = (String) argument;
        collector.refreshItems();
    }
}
