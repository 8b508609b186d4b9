/*
 * Defers runnables until a resumed state. While resumed is false they collect in a list kept in
 * the untyped pending field, and flush runs them in insertion order. Callers set resumed
 * themselves, and neither method changes it.
 */
package app.launcher;

import android.content.res.Configuration;

import java.util.ArrayList;

public final class PendingRunnables {
    public Object pending;
    public boolean resumed;

    public PendingRunnables() {
        this.pending = null;
        this.resumed = false;
    }

    /**
     * When resumed is true the runnable runs at once. Otherwise it is queued until flush(). A null
     * runnable is ignored.
     */
    public final void runWhenResumed(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (this.resumed) {
            runnable.run();
            return;
        }
        // pending may hold a non-list value, such as the Configuration from the last constructor.
        // That value is replaced and lost on the first queued runnable.
        if (!(this.pending instanceof ArrayList)) {
            this.pending = new ArrayList();
        }
        ((ArrayList) this.pending).add(runnable);
    }

    public final void flush() {
        ArrayList arrayList = this.pending instanceof ArrayList ? (ArrayList) this.pending : null;
        if (arrayList != null) {
            // pending is cleared before the loop, so runnables queued while flushing go into a new
            // list and wait for the next flush.
            this.pending = null;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                ((Runnable) arrayList.get(i)).run();
            }
        }
    }

    public PendingRunnables(boolean resumed) {
        this.resumed = resumed;
        this.pending = null;
    }

    public PendingRunnables(boolean resumed, Configuration pending) {
        this.resumed = resumed;
        this.pending = pending;
    }
}
