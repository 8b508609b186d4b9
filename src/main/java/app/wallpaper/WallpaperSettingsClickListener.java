/*
 * Handles two buttons of the wallpaper settings screen, picked by the action code. Action 0 opens
 * model selection for the single-model type. Any other value commits the settings. In mode 1 it
 * first rebuilds the per-screen model map from each row's spinner. It then saves the state, writes
 * the multi-person flag and the model choices into the Live2D prefs, hands the state to
 * WallpaperManager2 and the Launcher, returns result -1 and finishes. Mode 1 is the per-screen
 * layout; other modes use singleDir and singleType.
 */
package app.wallpaper;

import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.View;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.wallpaper.WallpaperManager2;
import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;
import com.alvaza.browser.wallpaper.WallpaperState;

public final class WallpaperSettingsClickListener implements View.OnClickListener {

    public final WallpaperSettingsActivity activity;

    public final int action;

    public WallpaperSettingsClickListener(WallpaperSettingsActivity wallpaperSettingsActivity, int i) {
        this.action = i;
        this.activity = wallpaperSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WallpaperSettingsActivity wallpaperSettingsActivity = this.activity;
                // Passes -1 where the per-row listener passes a screen index.
                wallpaperSettingsActivity.savePendingAndOpenLive2d(wallpaperSettingsActivity.state.singleType, -1);
                return;
            default:
                WallpaperSettingsActivity wallpaperSettingsActivity2 = this.activity;
                // Only mode 1 rebuilds the per-screen map; other modes go straight to saving the
                // current state.
                if (wallpaperSettingsActivity2.state.mode == 1 && wallpaperSettingsActivity2.screenRows != null) {
                    // Rows are collected into a separate SparseArray so the existing screens map
                    // can still be read for directories while rows are processed; it is cleared
                    // only after the loop. If two rows share a screen index, the later row wins.
                    SparseArray sparseArray = new SparseArray();
                    for (WallpaperSettingsActivity.ScreenRow screenRow : wallpaperSettingsActivity2.screenRows) {
                        if (screenRow != null) {
                            int selectedItemPosition = screenRow.spinner.getSelectedItemPosition();
                            // Spinner positions 0, 1 and 2 map to model types 2, 3 and 10; anything else means none
                            int modelType = selectedItemPosition != 0 ? selectedItemPosition != 1 ? selectedItemPosition != 2 ? 0 : 10 : 3 : 2;
                            if (modelType != 0) {
                                WallpaperState wallpaperState = wallpaperSettingsActivity2.state;
                                int screenIndex = screenRow.screenIndex;
                                WallpaperState.ScreenModel screenModel = (WallpaperState.ScreenModel) wallpaperState.screens.get(screenIndex);
                                // The stored directory and pmx path are kept only when the saved
                                // type matches the new choice. Switching a screen from type 2 to 3
                                // drops both, and the fallback below may supply a directory.
                                String modelDir = (screenModel == null || screenModel.modelType != modelType) ? null : screenModel.modelDir;
                                String pmxPath = (screenModel == null || screenModel.modelType != modelType) ? null : screenModel.pmxPath;
                                if (modelDir == null && modelType != 0) {
                                    SharedPreferences prefs = LauncherFlags.getPrefs();
                                    // Fallback for MMD and Live2D types: use the last chosen model
                                    // name from prefs; pmxPath stays null in this case.
                                    if (WallpaperState.isMmdModel(modelType) || WallpaperState.isLive2dModel(modelType)) {
                                        modelDir = prefs.getString("live2d_last_model_name", null);
                                    }
                                }
                                // Rows that still have no directory are left out, so their screens
                                // end up with no model in the map.
                                if (modelDir != null) {
                                    sparseArray.put(screenRow.screenIndex, new WallpaperState.ScreenModel(modelDir, screenRow.screenIndex, modelType, pmxPath));
                                }
                            }
                        }
                    }
                    // The map is replaced completely: screens missing from the SparseArray lose
                    // their old entry.
                    wallpaperSettingsActivity2.state.screens.clear();
                    for (int i = 0; i < sparseArray.size(); i++) {
                        WallpaperState.ScreenModel screenModel = (WallpaperState.ScreenModel) sparseArray.valueAt(i);
                        WallpaperState wallpaperState = wallpaperSettingsActivity2.state;
                        int screenIndex = screenModel.screenIndex;
                        int modelType = screenModel.modelType;
                        String modelDir = screenModel.modelDir;
                        String pmxPath = screenModel.pmxPath;
                        if (modelType == 0 || modelDir == null) {
                            wallpaperState.screens.remove(screenIndex);
                        } else {
                            // A new ScreenModel is stored per screen instead of the instance built
                            // in the loop above.
                            wallpaperState.screens.put(screenIndex, new WallpaperState.ScreenModel(modelDir, screenIndex, modelType, pmxPath));
                        }
                    }
                }
                // The state is saved first; the Live2D prefs are written after it.
                wallpaperSettingsActivity2.state.saveToPrefs();
                // The multi-person flag is true only for mode 1.
                LAppDelegate.saveMultiPersonEnabledToPrefs(wallpaperSettingsActivity2.state.mode == 1);
                // The wallpaper views read the choice from the Live2D prefs: the model of each
                // page (one per page), or the last model (one for all pages).
                if (wallpaperSettingsActivity2.state.mode == 1) {
                    for (WallpaperSettingsActivity.ScreenRow screenRow : wallpaperSettingsActivity2.screenRows) {
                        WallpaperState.ScreenModel screenModel = wallpaperSettingsActivity2.state.screens.get(screenRow.screenIndex);
                        // Screens without a model are written with a null directory and type 0.
                        LAppDelegate.saveScreenModelSelectionToPrefs(screenRow.screenIndex,
                                screenModel == null ? null : screenModel.modelDir, screenModel == null ? 0 : screenModel.modelType);
                    }
                } else if (wallpaperSettingsActivity2.state.singleDir != null) {
                    LAppDelegate.getInstance().saveLastModelSelectionToPrefs(wallpaperSettingsActivity2.state.singleDir,
                            wallpaperSettingsActivity2.state.singleType);
                }
                // sInstance is null when no manager exists; then the prefs alone carry the change.
                // Otherwise the manager gets this same state object by reference, saves it again
                // and refreshes.
                WallpaperManager2 wallpaperManager2 = WallpaperManager2.sInstance;
                if (wallpaperManager2 != null) {
                    wallpaperManager2.selection = wallpaperSettingsActivity2.state;
                    wallpaperManager2.selection.saveToPrefs();
                    wallpaperManager2.refresh();
                }
                Launcher launcher = Launcher.instance;
                if (launcher != null) {
                    launcher.onWallpaperSettingsChanged(wallpaperSettingsActivity2.state.active);
                }
                // -1 is Activity.RESULT_OK, which tells the caller that the settings were applied.
                wallpaperSettingsActivity2.setResult(-1);
                wallpaperSettingsActivity2.finish();
                return;
        }
    }
}
