/*
 * Builds the crop settings screen. It creates an EngineStore and keeps it in a public static
 * field, then lists the store's engines in a RecyclerView through an EngineAdapter. Two switches,
 * zoom and rotate, are set from the store's preferences, and each gets a listener that handles
 * later changes.
 */
package com.alvaza.browser.crop.settings;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.crop.EngineAdapter;
import app.crop.EngineStore;
import app.crop.OptionSwitchListener;
import app.crop.ZoomSwitchListener;

import com.dahai.browser.R;

import java.util.ArrayList;

/**
 * Crop screen settings: which image search engines are on, and whether the picture zooms and rotates.
 */
public class CropSettingsActivity extends BaseActivity {

    public static EngineStore engineStore;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crop_settings);
        // A new store is made on each create, so the static field always holds the latest screen's
        // store.
        engineStore = new EngineStore(this);
        RecyclerView recyclerView = findViewById(R.id.imgEngineRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        EngineAdapter adapter = new EngineAdapter(this, LayoutInflater.from(this));
        recyclerView.setAdapter(adapter);
        // loadEngines returns a map; its values are copied into a new list in the map's iteration
        // order.
        adapter.setEngines(new ArrayList<>(engineStore.loadEngines().values()));
        SwitchCompat zoomSwitch = findViewById(R.id.enableZoomSwitch);
        // Both options count as on when no value has been saved.
        zoomSwitch.setChecked(engineStore.prefs.getBoolean("enableZoom", true));
        zoomSwitch.setOnCheckedChangeListener(new ZoomSwitchListener());
        SwitchCompat rotateSwitch = findViewById(R.id.enableRotateSwitch);
        rotateSwitch.setChecked(engineStore.prefs.getBoolean("enableRotate", true));
        rotateSwitch.setOnCheckedChangeListener(new OptionSwitchListener(0));
    }
}
