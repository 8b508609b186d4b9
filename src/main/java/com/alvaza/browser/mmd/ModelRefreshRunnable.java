/*
 * Defers a call to the manager's loadMotion with the captured path and enabled flag until whoever
 * holds this Runnable runs it.
 */
package com.alvaza.browser.mmd;

public final class ModelRefreshRunnable implements Runnable {
    public final MmdModelLoader manager;
    public final String path;
    public final boolean enabled;
    public ModelRefreshRunnable(MmdModelLoader manager, String path, boolean enabled) { this.manager = manager; this.path = path; this.enabled = enabled; }
    @Override
    public final void run() {
        this.manager.loadMotion(this.path, this.enabled);
    }
}
