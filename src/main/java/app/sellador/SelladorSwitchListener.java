/*
 * Reacts to the feature switch by showing or hiding the script list and saving the new state, both
 * in the cached SelladorPrefs.enabled and in the stored preference, so isEnabled agrees at once.
 */
package app.sellador;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;

public final class SelladorSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SelladorSettingsActivity activity;
    public final RecyclerView list;

    public SelladorSwitchListener(SelladorSettingsActivity activity, RecyclerView list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean active) {
        final SelladorSettingsActivity settingsActivity = activity;
        final View view = list;

        if (active) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // get preferences instance and store enabled state
        if (SelladorPrefs.prefs == null) {
            SelladorPrefs.prefs = CandyApplication.instance.getSharedPreferences("sellador", Context.MODE_PRIVATE);
        }
        // The cache must be updated because isEnabled returns it without rereading storage; apply
        // writes asynchronously.
        SelladorPrefs.enabled = active;
        SelladorPrefs.prefs.edit()
            .putBoolean("sellador_enabled", active)
            .apply();
    }
}
