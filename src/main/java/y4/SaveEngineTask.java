package y4;

import app.activity.DownloadActivity;

/**
 * Stores the url of a search box's chosen engine under its key, where SearchEngine.findEngine
 * reads it back.
 */
public final class SaveEngineTask implements Runnable {
    public final String key;
    public final String url;

    public SaveEngineTask(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public void run() {
        DownloadActivity.getSharedPreferences().edit().putString(key, url).apply();
    }
}
