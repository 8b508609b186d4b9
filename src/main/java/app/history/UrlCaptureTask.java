/*
 * Stores view.getUrl() in slot 0 of the caller's array, so the caller can read the URL once run
 * has finished. The array needs at least one element.
 */
package app.history;

public final class UrlCaptureTask implements Runnable {
    public final String[] urlHolder;
    public final BrowserView host;
    public final BrowserView view;

    public UrlCaptureTask(BrowserView host, String[] urlHolder, BrowserView view) {
        this.host = host;
        this.urlHolder = urlHolder;
        this.view = view;
    }

    @Override
    public final void run() {
        urlHolder[0] = view.getUrl();
    }
}
