package com.android.launcher3;

import app.sniff.JsBridge;

/**
 * Posted by JsBridge on the main thread. Case 3: the page told a meta value for a media address
 * (its poster), kept for the media found there.
 */
public final class UrlUtils implements Runnable {
    public final Object target;
    public final String key;
    public final String value;
    public final int type;

    public UrlUtils(Object target, String key, String value, int type) {
        this.target = target;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    @Override
    public void run() {
        if (key != null && value != null) {
            ((JsBridge) target).callback.putType(key, value);
        }
    }
}
