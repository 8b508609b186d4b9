/*
 * Carries an app array and a mode value so that, when run against an updater, both are handed to
 * its bindApps in one call.
 */
package app.launcher2;

import com.android.launcher3.o0_2;

public final class ArrayBinder implements o0_2.b_2 {

    public final int mode;

    public final iteminfo.AppInfo[] items;

    public ArrayBinder(iteminfo.AppInfo[] items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    public final void d(ItemSnapshot.ItemUpdater handler) {
        handler.bindApps(this.items, this.mode);
    }
}
