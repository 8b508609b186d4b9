/*
 * Lists the installed scripts from Launcher's script database in a RecyclerView and lets the user
 * add new scripts or re-download existing ones. The adapter is held in a static field so that
 * background tasks can call selectScript, which posts a row update to the main thread. The add
 * dialog takes either an http URL typed into the field or a file URI that onActivityResult stores
 * in pickedUri, then queues a BrowserTask to fetch it. The enable switch shows or hides the list
 * according to SelladorPrefs.
 */
package com.alvaza.browser.sellador.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;

import app.tasks.BrowserTask;

import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import listener.OnClickListener;

import app.launcher2.MaintenanceTask;

import app.popup.style.PopupConfig;

import app.core.TaskRunner;

import app.script.ScriptInfo;

import app.sellador.ScriptAdapter;
import app.sellador.ScriptPositionTask;
import app.sellador.SelladorPrefs;
import app.sellador.SelladorSwitchListener;

import app.files.ToastUtils;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;

import util.EditTextUtils;

public class SelladorSettingsActivity extends BaseActivity {
    /**
     * This is null until onCreate runs and again after onDestroy; selectScript does nothing while it is null.
     */
    public static ScriptAdapter adapter;
    public ConfirmPopupView addScriptPopup;
    public EditText urlEdit;
    public PopupConfig.PopupFactory dialogBuilder;
    public Uri pickedUri;

    static {
        new LinkedHashMap<>();
    }

    /**
     * Finds the script's row with indexOf, so equals on ScriptInfo decides the match, and posts a
     * ScriptPositionTask for that row to the main thread. A null script or one not in the list
     * posts MaintenanceTask(7) instead. Callers may be on any thread, because only these posted
     * tasks touch the UI.
     */
    public static void selectScript(ScriptInfo script) {
        if (adapter == null) {
            return;
        }
        if (script == null) {
            ThreadUtils.runOnMainThread(new MaintenanceTask(7));
            return;
        }
        int pos = adapter.items.indexOf(script);
        if (pos >= 0)
            ThreadUtils.runOnMainThread(new ScriptPositionTask(pos));
        else
            ThreadUtils.runOnMainThread(new MaintenanceTask(7));
    }

    /**
     * Installs the script through Launcher and puts the result into the adapter's list. When the
     * install returns null or the activity is gone, the list is left unchanged.
     */
    public final void saveScript(ScriptInfo script) {
        ScriptInfo installed = Launcher.instance.installScript(script, true, this);
        if (installed == null || adapter == null) return;
        ArrayList<ScriptInfo> list = adapter.items;
        int pos = list.indexOf(script);
        // A script already in the list keeps its row. For example, with [a, b], reinstalling b as
        // b2 gives [a, b2] and selectScript(b2) finds index 1. A new script is appended at the
        // end.
        if (pos > -1) {
            list.set(pos, installed);
        } else {
            list.add(installed);
        }
        selectScript(installed);
    }

    /**
     * Downloads script again and installs it. Its row shows the download, then the installed copy,
     * or the failure when saveScript left the row as it was.
     */
    public final void updateScript(ScriptInfo script) {
        // Status is set before each selectScript call so that the posted row update shows that
        // status.
        script.status = "DOWNLOADING";
        selectScript(script);
        saveScript(script);
        script.status = "FAILED";
        selectScript(script);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10000 that carries an Intent is handled. A
        // canceled pick leaves pickedUri and the field as they were.
        if (requestCode == 10000 && resultCode == RESULT_OK && data != null) {
            pickedUri = data.getData();
            String file = FileUtils.getRealPathFromUri(this, pickedUri);
            // When no file path can be resolved, the raw URI string is shown instead, or an empty
            // string if the URI is null.
            if (StringUtils.isEmpty(file)) {
                file = (pickedUri != null) ? pickedUri.toString() : "";
            } else {
                file = file.trim();
            }
            if (urlEdit != null) urlEdit.setText(file);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        setContentView(R.layout.script_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView list = findViewById(R.id.selladorRecyclerView);
        // The static adapter is assigned here, and onDestroy clears it. Until then, selectScript
        // does nothing.
        list.setAdapter(adapter = new ScriptAdapter(this, inflater));
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Without a Launcher instance the database is not read, and the list stays empty.
        if (Launcher.instance != null) {
            Launcher.ensureScriptDatabase();
            ScriptAdapter scriptAdapter = adapter;
            Launcher.ensureScriptDatabase();
            List<ScriptInfo> scriptInfos = Launcher.scriptDatabase.getScripts();
            // Clearing before addAll replaces the contents instead of adding duplicates on top of
            // earlier rows.
            scriptAdapter.items.clear();
            scriptAdapter.items.addAll(scriptInfos);
            scriptAdapter.notifyDataSetChanged();
        }
        boolean enabled = SelladorPrefs.isEnabled();
        SwitchCompat enableSwitch = findViewById(R.id.tmEnableSwitch);
        enableSwitch.setChecked(enabled);
        if (enabled)
            list.setVisibility(View.VISIBLE);
        else
            list.setVisibility(View.GONE);
        // The listener receives the list so it can change the list's visibility when the switch is
        // toggled.
        enableSwitch.setOnCheckedChangeListener(new SelladorSwitchListener(this, list));
        dialogBuilder = new PopupConfig.PopupFactory(this);
        // Touching outside does not close the dialog, so only the confirm and cancel listeners
        // dismiss it.
        dialogBuilder.options.dismissOnTouchOutside = Boolean.FALSE;
        addScriptPopup = dialogBuilder.buildConfirmPopup(
                getString(R.string.add_sellador_js), R.layout.dialog_add_sellador);

        ConfirmListener buttonListener = new ConfirmListener() {
            @Override
            public final void onConfirm() {
                EditText editText = addScriptPopup.findViewById(R.id.selladorUrlEdit);
                String url;
                if (StringUtils.isEmpty(editText.getText()))
                    url = "";
                else
                    url = EditTextUtils.getText(editText);
                // Only an http URL that ends in Launcher.scriptSuffix is accepted as typed. Any
                // other text in the field is ignored, and the URI from the file picker is used
                // instead.
                if (NetworkUtils.isHttpUrl(url)) {
                    if (!url.endsWith(Launcher.scriptSuffix)) {
                        Toast.makeText(getApplicationContext(),
                                R.string.invalid_tmjs_url, Toast.LENGTH_SHORT).show();
                        // Keep the dialog open after an invalid URL
                        dialogBuilder.options.autoOpenSoftInput = Boolean.FALSE;
                        return;
                    }
                } else {
                    url = (pickedUri != null) ? pickedUri.toString() : "";
                }
                // With no URL and no picked file, the method returns without any message, and the
                // dialog stays open.
                if (StringUtils.isEmpty(url)) return;
                ThreadUtils.runInBackground(new BrowserTask(SelladorSettingsActivity.this, 11, ScriptInfo.fromUrl(url)));
                ToastUtils.showResourceToast(R.string.filter_downloading);
                addScriptPopup.dismiss();
                // Clearing the picked URI stops the next add from reusing this file when its field
                // holds no http URL.
                pickedUri = null;
            }
        };
        CancelListener cancelListener = new CancelListener() {
            @Override
            public final void onCancel() {
                addScriptPopup.dismiss();
            }
        };
        addScriptPopup.cancelListener = cancelListener;
        addScriptPopup.confirmListener = buttonListener;
    }

    @Override
    public final void onDestroy() {
        RecyclerView list = findViewById(R.id.selladorRecyclerView);
        // The static field is cleared only if it still holds this activity's adapter, so an
        // adapter set by a newer instance is kept.
        if (list != null && list.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tm_menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem itemId) {
        switch (itemId.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_add_sellador:
                // The field is cached so that onActivityResult can write the picked path into it.
                // The field is emptied each time the dialog opens.
                urlEdit = (EditText) addScriptPopup.findViewById(R.id.selladorUrlEdit);
                Button localJsButton = addScriptPopup.findViewById(R.id.tmLocaljs);
                localJsButton.setOnClickListener(new OnClickListener(6, this));
                urlEdit.setText("");
                addScriptPopup.show();
                return true;
            case R.id.menu_update:
                Launcher.ensureScriptDatabase();
                List<ScriptInfo> scripts = Launcher.scriptDatabase.getScripts();
                if (!androidx.activity.n_2.F(scripts)) {
                    // Each stored script gets its own background TaskRunner with code 12. These
                    // tasks are started together and not in sequence.
                    for (ScriptInfo temp_sc_info : scripts)
                        ThreadUtils.runInBackground(new TaskRunner(this, 12, temp_sc_info));
                    return true;
                }
        }
        // Every menu item, including ones not listed here, is reported as handled.
        return true;
    }
}
