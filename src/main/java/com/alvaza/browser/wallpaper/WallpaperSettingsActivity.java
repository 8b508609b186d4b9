/*
 * Edits a WallpaperState loaded from prefs: the enabled box, single or multi mode, the model type
 * group, a choose button, and a spinner row for each desktop page. Clicks go to listener classes
 * that hold this activity and call back into savePendingAndOpenLive2d, updateSectionVisibility and
 * updateModelName. Picking a model is a round trip: the pending fields are set, the Live2D
 * activity opens, and onResume copies the last model stored by the Live2D delegate into state.
 * Nothing here writes state back; that is left to the listener on the save button.
 */
package com.alvaza.browser.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.activity.BaseActivity;
import app.popup.style.PopupClickListener;
import app.screen.SettingCheckListener;
import app.wallpaper.SpinnerItemClickListener;
import app.wallpaper.WallpaperModeListener;
import app.wallpaper.WallpaperSettingsClickListener;
import app.wallpaper.WallpaperTabListener;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.Live2dMainActivity;
import com.dahai.browser.R;

/**
 * The wallpaper settings: on or off, one model for all screens or one per screen, and the model of
 * each. A model is picked on the Live2D screen; the one shown there last is taken on return.
 */
public class WallpaperSettingsActivity extends BaseActivity {
    public static final int ZERO = 0;

    /**
     * Pairs a spinner with the desktop page it stands for, so code walking screenRows can map a
     * row back to its screen.
     */
    public static final class ScreenRow {
        public final Spinner spinner;
        public final int screenIndex;

        public ScreenRow(Spinner spinner, int screenIndex) {
            this.spinner = spinner;
            this.screenIndex = screenIndex;
        }
    }

    /**
     * Public so the listener classes can read and change it.
     */
    public WallpaperState state;
    public RadioGroup modelTypeGroup;
    public final ArrayList<ScreenRow> screenRows = new ArrayList<>();
    private View sections;
    private View singleSection;
    private View screensSection;
    private TextView modelName;
    // The screen (-1: the single model) waiting for a model from the Live2D screen
    private int pendingScreen;
    /**
     * Set only by savePendingAndOpenLive2d and cleared by the first onResume after it, so
     * returning from any other screen changes nothing.
     */
    private boolean pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_settings_activity);
        state = WallpaperState.loadFromPrefs();
        // An unsupported stored type falls back to 2, the v2 choice in the type group below.
        if (!WallpaperState.isSupportedModel(state.singleType)) state.singleType = 2;
        sections = findViewById(R.id.wallpaper_settings_sections);
        singleSection = findViewById(R.id.wallpaper_settings_single);
        screensSection = findViewById(R.id.wallpaper_settings_screens);
        modelName = findViewById(R.id.wallpaper_settings_model_name);

        CheckBox enabled = findViewById(R.id.wallpaper_settings_enabled);
        enabled.setChecked(state.active);
        enabled.setOnCheckedChangeListener(new SettingCheckListener(3, this));

        RadioGroup modeGroup = findViewById(R.id.wallpaper_settings_mode);
        RadioButton single = findViewById(R.id.wallpaper_settings_mode_single);
        // Mode 0 checks single; any other value checks multi.
        modeGroup.check(state.mode == 0 ? R.id.wallpaper_settings_mode_single : R.id.wallpaper_settings_mode_multi);
        modeGroup.setOnCheckedChangeListener(new WallpaperModeListener(this, single));

        modelTypeGroup = findViewById(R.id.wallpaper_settings_type);
        // Each radio button carries its model type as its tag (v2 is 2, v3 is 3, MMD is 10), so
        // the type can be read from the checked view.
        int[] typeIds = {R.id.wallpaper_settings_type_v2, R.id.wallpaper_settings_type_v3, R.id.wallpaper_settings_type_mmd};
        int[] types = {2, 3, 10};
        for (int i = 0; i < types.length; i++) {
            findViewById(typeIds[i]).setTag(types[i]);
            if (types[i] == state.singleType) modelTypeGroup.check(typeIds[i]);
        }
        modelTypeGroup.setOnCheckedChangeListener(new WallpaperTabListener(this));
        findViewById(R.id.wallpaper_settings_choose).setOnClickListener(new WallpaperSettingsClickListener(this, 0));

        LinearLayout screens = (LinearLayout) screensSection;
        String[] typeNames = {getString(R.string.wallpaper_settings_type_v2), getString(R.string.wallpaper_settings_type_v3),
                getString(R.string.wallpaper_settings_type_mmd), getString(R.string.wallpaper_settings_type_none)};
        // A row for each page of the desktop
        Launcher launcher = Launcher.instance;
        // At least one row is built, even with zero pages or no launcher instance.
        int pageCount = launcher != null ? Math.max(1, launcher.workspace.getPageCount()) : 1;
        for (int i = 0; i < pageCount; i++) {
            LinearLayout row = new LinearLayout(this);
            TextView label = new TextView(this);
            label.setText(getString(R.string.wallpaper_settings_screen, i + 1));
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeNames));
            // state.screens is keyed by page index; a page with no entry counts as type 0.
            WallpaperState.ScreenModel screen = state.screens.get(i);
            int type = screen == null ? 0 : screen.modelType;
            // Maps a model type to its position in typeNames: 2 gives 0, 3 gives 1, 10 gives 2,
            // and any other value (0 included) gives 3, "none".
            spinner.setSelection(type == 2 ? 0 : type == 3 ? 1 : type == 10 ? 2 : 3);
            Button choose = new Button(this);
            choose.setText(R.string.wallpaper_settings_choose);
            // The listener gets this row's spinner and page index, so a pick can start for that
            // page.
            choose.setOnClickListener(new SpinnerItemClickListener(this, spinner, i));
            row.addView(label);
            row.addView(spinner);
            row.addView(choose);
            screens.addView(row);
            screenRows.add(new ScreenRow(spinner, i));
        }
        findViewById(R.id.wallpaper_settings_save).setOnClickListener(new WallpaperSettingsClickListener(this, 1));
        findViewById(R.id.wallpaper_settings_cancel).setOnClickListener(new PopupClickListener(4, this));
        updateModelName();
        updateSectionVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!pending) return;
        pending = false;
        LAppDelegate delegate = LAppDelegate.getInstance();
        String dir = delegate.getLastModelDirNameFromPrefs();
        int type = delegate.getLastModelTypeFromPrefs();
        // Nothing is taken if the Live2D screen has no last model or the model's type is
        // unsupported; the pending flag has already been cleared.
        if (dir == null || !WallpaperState.isSupportedModel(type)) return;
        if (pendingScreen < 0) {
            state.singleType = type;
            state.singleDir = dir;
            // Set to null because the pick returns only a folder and a type.
            state.singlePmx = null;
        } else {
            // A per-screen pick replaces that page's entry; the row's spinner is not changed here.
            state.screens.put(pendingScreen, new WallpaperState.ScreenModel(dir, pendingScreen, type, null));
        }
        // Only the single model's folder is shown, so a per-screen pick changes no label.
        updateModelName();
    }

    /** Remembers which screen (-1: the single model) waits for a model and opens the Live2D screen to pick it. */
    public void savePendingAndOpenLive2d(int type, int screenIndex) {
        // An unsupported type opens nothing and leaves any earlier pending pick as it was.
        if (!WallpaperState.isSupportedModel(type)) return;
        pendingScreen = screenIndex;
        pending = true;
        startActivity(new Intent(this, Live2dMainActivity.class));
    }

    public void updateSectionVisibility() {
        sections.setVisibility(state.active ? View.VISIBLE : View.GONE);
        // Mode 0 shows the single section and mode 1 the per-screen one; any other mode shows
        // neither.
        singleSection.setVisibility(state.mode == 0 ? View.VISIBLE : View.GONE);
        screensSection.setVisibility(state.mode == 1 ? View.VISIBLE : View.GONE);
    }

    /** Shows the single model's folder. */
    public void updateModelName() {
        modelName.setText(state.singleDir != null ? state.singleDir : getString(R.string.wallpaper_settings_no_model));
    }
}
