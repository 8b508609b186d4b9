/*
 * Handles two kinds of switch, chosen by mode. Mode 0 is the global ad-filter switch: it shows or
 * hides the filter list, persists filter_enabled together with FilterUpdater.enabled, and on
 * enable schedules background work on the AdBlockManager. Any other mode is a script row's enable
 * switch. It writes the new state to the script table for that script's name and namespace,
 * reloads the script database, and copies the state to the in-memory ScriptInfo.
 */
package app.adblock.listeners;

import android.content.ContentValues;
import android.widget.CompoundButton;

import androidx.appcompat.widget.r0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.adblock.AdBlockManager;
import app.adblock.AdFilterPrefs;
import app.adblock.FilterUpdater;
import app.files.ThreadUtils;

import app.script.ScriptInfo;

import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;

import scriptstore.ScriptDatabase;

import app.sellador.ScriptAdapter;

public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final int mode;

    public final Object value;

    public SwitchListener(Object owner, int mode, Object value) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                ADFilterSettingsActivity activity = (ADFilterSettingsActivity) this.owner;
                RecyclerView recyclerView = (RecyclerView) this.value;
                FilterUpdater filterUpdater = ADFilterSettingsActivity.filterRepository;
                activity.getClass();
                if (isChecked) {
                    recyclerView.setVisibility(RecyclerView.VISIBLE);
                } else {
                    recyclerView.setVisibility(RecyclerView.GONE);

                }
                AdBlockManager adfilterRepository = AdBlockManager.getInstance(Launcher.instance);
                FilterUpdater filterUpdater2 = adfilterRepository.filterUpdater;
                // The preference write and the enabled field change happen under the updater's
                // lock, so other code that synchronizes on the same updater sees both together.
                synchronized (filterUpdater2) {
                    AdFilterPrefs.getPrefs();
                    AdFilterPrefs.prefs.edit().putBoolean("filter_enabled", isChecked).apply();
                    filterUpdater2.enabled = isChecked;
                }
                // Background work runs only on enable; turning filtering off schedules nothing.
                if (isChecked) {
                    ThreadUtils.runInBackground(new r0_2(14, adfilterRepository));
                }
                return;
            }
            default: {
                ScriptAdapter.ScriptViewHolder scriptViewHolder = (ScriptAdapter.ScriptViewHolder) this.owner;
                ScriptAdapter sellaDorScriptAdapter = (ScriptAdapter) this.value;
                scriptViewHolder.getClass();
                int position = scriptViewHolder.getBindingAdapterPosition();
                // An unbound holder (negative position) has no row to update.
                if (position < 0) {
                    return;
                }
                ScriptInfo scriptInfo = (ScriptInfo) sellaDorScriptAdapter.items.get(position);
                // The database is written only when the stored flag differs, so a setChecked
                // during binding with the same value causes no database work.
                if (scriptInfo.enabled != isChecked) {
                    Launcher.ensureScriptDatabase();
                    ScriptDatabase scriptDatabase = Launcher.scriptDatabase;
                    ScriptDatabase.Connection connection = scriptDatabase.connection;
                    // With no open connection the database is left unchanged, but the in-memory
                    // flag below is still updated.
                    if (connection != null) {
                        ContentValues values = new ContentValues();
                        values.put("enabled", isChecked?1:0);
                        connection.db.beginTransaction();
                        try {
                            // Updates every row that matches both name and namespace, storing the
                            // flag as 1 or 0.
                            connection.db.update(
                                    "script",
                                    values,
                                    "name = ? AND namespace = ?",
                                    new String[] {
                                            scriptInfo.name, scriptInfo.namespace
                                    }
                            );
                            connection.db.setTransactionSuccessful();
                        } finally {
                            // finishTransaction runs even if update throws.
                            // setTransactionSuccessful is reached only after update returns.
                            connection.finishTransaction();
                        }
                        // The reload happens only on this path, after a changed flag was written.
                        scriptDatabase.reload();
                    }
                }
                scriptInfo.enabled = isChecked;
                return;
            }
        }
    }
}
