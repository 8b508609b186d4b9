/*
 * Routes a view click to one of four behaviours picked by mode. Owner and value are cast to the
 * types that mode expects, so a mismatched pair fails with ClassCastException at click time. Mode
 * 0 opens the action dialog for a filter row. Mode 1 saves a sniffed resource through the
 * launcher. Mode 2 flips the custom wallpaper's full-screen setting. Any other mode forwards the
 * row position to a list adapter's item listener. All three fields are final, so each instance
 * always runs the same behaviour on the same objects.
 */
package app.adblock.listeners;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.view.View;

import app.activity.DownloadActivity;
import app.filter.FilterSubscription;
import app.sniff.SniffResource;
import app.tasks.BrowserTask;

import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;
import com.dahai.browser.R;

import callbacks.ContextHolder;

import app.constants.ConstantHolder;

import s6.ItemViewHolder;
import s6.ListAdapter;

public final class ClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public final Object value;

    public ClickListener(Object owner, int mode, Object value) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                FilterAdapter filterAdapter = (FilterAdapter) this.owner;
                // The selection must be stored before the dialog opens, because the adapter is
                // also the dialog's item listener and its onClick reads selectedFilter to know
                // which subscription the chosen action applies to.
                filterAdapter.selectedFilter = (FilterSubscription) this.value;
                ADFilterSettingsActivity activity = filterAdapter.activity;
                int resID = R.array.filter_detail_items;
                CharSequence[] charSequenceArr = activity.getResources().getTextArray(resID);
                new AlertDialog.Builder(filterAdapter.activity).setItems(charSequenceArr, filterAdapter).show();
                return;
            }
            case 1: {
                SniffMultiSelectPopup.SniffPopupHolder sniffPopupHolder = (SniffMultiSelectPopup.SniffPopupHolder) this.owner;
                SniffResource sniffResource = (SniffResource) this.value;
                SniffMultiSelectPopup.SniffCallback sniffCallback = sniffPopupHolder.popup.callback;
                if (sniffCallback != null) {
                    // The callback is cast to ContextHolder and its launcher field is used. The
                    // save request is wrapped in a BrowserTask with mode 5 and the resource, then
                    // handed to checkPermissionAndSaveFile; with no callback the click does
                    // nothing.
                    DownloadActivity launcher = (Launcher) ((ContextHolder) sniffCallback).launcher;
                    ConstantHolder<Launcher> launcherHolder = Launcher.instanceHolder;
                    // getClass() throws NullPointerException here if launcher is null, before the
                    // task is built.
                    launcher.getClass();
                    launcher.checkPermissionAndSaveFile(new BrowserTask(launcher, 5, sniffResource));
                }
                return;
            }
            case 2: {
                CustomWallpaperActivity customWallpaperActivity = (CustomWallpaperActivity) this.owner;
                SharedPreferences sharedPreferences = (SharedPreferences) this.value;
                // z is the new full-screen value. It is written to preferences before any view
                // work, so the setting is stored even when no crop view exists yet.
                boolean z = !customWallpaperActivity.fullScreenEnabled;
                sharedPreferences.edit().putBoolean("custom_wallpaper_fullscreen", z).apply();
                if (customWallpaperActivity.fullScreenEnabled != z) {
                    customWallpaperActivity.fullScreenEnabled = z;
                    if (customWallpaperActivity.cropView != null) {
                        // Drift is stopped before the matrix changes. It is restarted below only
                        // when it is enabled and the activity is resumed.
                        customWallpaperActivity.stopGravityDrift();
                        // Entering full screen stores the current image matrix in savedMatrix and
                        // both flip flags in restorePending and wallpaperApplied. It then
                        // center-crops the image and clears both flips.
                        if (z) {
                            Matrix matrix = new Matrix(customWallpaperActivity.cropView.getImageMatrix());
                            customWallpaperActivity.savedMatrix = matrix;
                            customWallpaperActivity.restorePending = customWallpaperActivity.flipX;
                            customWallpaperActivity.wallpaperApplied = customWallpaperActivity.flipY;
                            customWallpaperActivity.centerCropImage();
                            customWallpaperActivity.flipX = false;
                            customWallpaperActivity.flipY = false;
                        } else {
                            Matrix matrix2 = customWallpaperActivity.savedMatrix;
                            if (matrix2 != null) {
                                customWallpaperActivity.cropView.setImageMatrix(matrix2);
                                customWallpaperActivity.flipX = customWallpaperActivity.restorePending;
                                customWallpaperActivity.flipY = customWallpaperActivity.wallpaperApplied;
                            } else {
                                customWallpaperActivity.restoreTransform();
                            }
                        }
                        if (customWallpaperActivity.gravityDriftEnabled && customWallpaperActivity.resumed) {
                            customWallpaperActivity.startGravityDrift();
                        }
                    }
                }
                // The switch's activated state follows z even when cropView is null.
                customWallpaperActivity.fullScreenSwitch.setActivated(z);
                return;
            }
            default: {
                ListAdapter listAdapter = (ListAdapter) this.owner;
                ItemViewHolder itemViewHolder = (ItemViewHolder) this.value;
                if (listAdapter.itemClickListener != null) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) for an unbound
                    // holder, and that value is passed on unchanged.
                    int adapterPosition = itemViewHolder.getAdapterPosition();
                    ListAdapter.OnItemClickListener itemClickListener = listAdapter.itemClickListener;
                    itemClickListener.onItemClick(adapterPosition);
                    return;
                }
                return;
            }
        }
    }
}
