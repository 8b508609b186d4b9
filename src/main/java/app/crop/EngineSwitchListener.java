/*
 * Stores a row's switch change. It finds the row's current position, sets isEnabled on the
 * adapter's engine at that position and saves through CropSettingsActivity.engineStore.
 */
package app.crop;

import android.widget.CompoundButton;

import com.alvaza.browser.crop.settings.CropSettingsActivity;

import model.ImageEngine;

public final class EngineSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    public final EngineAdapter.EngineViewHolder holder;
    public final EngineAdapter adapter;

    public EngineSwitchListener(EngineAdapter.EngineViewHolder paramEngineViewHolder, EngineAdapter paramEngineAdapter)
    {
        this.holder = paramEngineViewHolder;
        this.adapter = paramEngineAdapter;
    }

    public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
    {
        EngineAdapter.EngineViewHolder localEngineViewHolder = this.holder;
        EngineAdapter localEngineAdapter = this.adapter;
        int i = localEngineViewHolder.getBindingAdapterPosition();
        // getBindingAdapterPosition returns a negative value when the holder has no adapter
        // position, and then the change is ignored.
        if (i < 0) {
            return;
        }
        ((ImageEngine)localEngineAdapter.engines.get(i)).isEnabled = paramBoolean;
        // saveEngines writes EngineStore.engineCache, so the change is stored only if the adapter
        // holds the same engine objects as that cache.
        CropSettingsActivity.engineStore.saveEngines();
    }
}
