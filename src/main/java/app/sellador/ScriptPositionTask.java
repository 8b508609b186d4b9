/*
 * Runnable that asks the settings screen's shared adapter to redraw one row, and does nothing when
 * no adapter exists.
 */
package app.sellador;

import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;

public final class ScriptPositionTask implements Runnable {

    public final int position;

    public ScriptPositionTask(final int position) {
        this.position = position;
    }

    @Override
    public final void run() {
        if (SelladorSettingsActivity.adapter != null)
            SelladorSettingsActivity.adapter.notifyItemChanged(position);
    }
}
