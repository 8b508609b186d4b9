package com.alvaza.browser.live2d;

import app.activity.DownloadActivity;

/**
 * Downloads the app's installer once storage may be written: name is the file name, path the
 * target file, url the package and extra the source page recorded with the download.
 */
public final class ReloadTask implements Runnable {
    public final String name;
    public final String path;
    public final String url;
    public final String extra;

    public ReloadTask(String name, String path, String url, String extra) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.extra = extra;
    }

    @Override
    public final void run() {
        DownloadActivity.startDownloadTask(name, path, url, name, extra, null, null);
    }
}
