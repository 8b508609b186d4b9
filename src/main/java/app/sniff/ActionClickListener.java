/*
 * Handles clicks for two different actions, chosen by kind, on an untyped target and payload. Kind
 * 0 opens a found media URL in an external viewer and then closes its popup. Any other kind
 * toggles a wallpaper drift setting. The constructor checks no types, so target and payload must
 * match the casts in the chosen branch.
 */
package app.sniff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sniff.SniffMultiSelectPopup.SniffPopupHolder;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;
import com.dahai.browser.R;

import app.launcher2.ActivityHolder;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    public final Object target;

    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                SniffPopupHolder holder = (SniffPopupHolder) target;
                SniffResource item = (SniffResource) payload;
                // Without a resolver no viewer is started, but the popup is still dismissed below.
                if (holder.popup.resolver != null) {
                    Launcher launcher = (Launcher) ((ActivityHolder) holder.popup.resolver).activity;
                    try {
                        Uri uri = Uri.parse(item.url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        String mimeType = null;
                        // A known media type sets a wildcard MIME type for the URI, and any other
                        // type sends the URI alone.
                        if ("video".equals(item.mediaType)) {
                            mimeType = "video/*";
                        } else if ("audio".equals(item.mediaType)) {
                            mimeType = "audio/*";
                        } else if ("image".equals(item.mediaType)) {
                            mimeType = "image/*";
                        }
                        if (mimeType != null) {
                            intent.setDataAndType(uri, mimeType);
                        }
                        // The viewer is started in a new task, with read permission granted on the
                        // URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        launcher.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(launcher, launcher.getString(R.string.sniff_preview_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                holder.popup.dismiss();
                break;
            }
            default: {
                CustomWallpaperActivity activity = (CustomWallpaperActivity) target;
                SharedPreferences prefs = (SharedPreferences) payload;
                // The new value is taken from the activity's field, not from the stored
                // preference, and it is saved before it is applied.
                boolean newEnabled = !activity.gravityDriftEnabled;
                prefs.edit().putBoolean("custom_wallpaper_gravity_drift", newEnabled).apply();
                activity.gravityDriftEnabled = newEnabled;
                // Drift starts or stops only while the activity is resumed, but the field and the
                // switch are updated either way.
                if (activity.resumed) {
                    if (newEnabled) {
                        activity.startGravityDrift();
                    } else {
                        activity.stopGravityDrift();
                    }
                }
                activity.gravityDriftSwitch.setActivated(newEnabled);
                break;
            }
        }
    }
}
