package app.adblock.listeners;

import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;

/**
 * Redraws the filter row at this position in the adapter held statically by the settings activity.
 */
public final class NotifyItemRunnable implements Runnable {
    public final int position;

    public final void run() {
        int position = this.position;
        // The screen may have been destroyed, clearing the adapter, since this was posted.
        if (ADFilterSettingsActivity.filterAdapter == null) return;
        ADFilterSettingsActivity.filterAdapter.notifyItemChanged(position);
    }

    public NotifyItemRunnable(int position) {
        this.position = position;
    }
}
