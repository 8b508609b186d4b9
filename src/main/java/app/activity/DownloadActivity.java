/*
 * FragmentActivity base that mirrors BaseActivity's ActivityStack registration, static
 * current-instance field, preferences and storage-permission gating, and also owns the download
 * entry point. startDownloadTask saves a Download row and hands it to an AriaDownloadTask on a
 * background thread. That task reserves a unique target path in the shared pendingFilePaths set
 * before it creates the Aria task. Below Android 10, a save action that needs the write-storage
 * permission is parked in pendingStorageRunnable until onRequestPermissionsResult sees request
 * code 4.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.n_2;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.files.ToastUtils;
import app.files.PermissionRejection;
import app.files.ThreadUtils;
import app.bookmark.data.Download;
import app.launcher2.ActivityHolder;
import app.permission.PermissionDenyListener;
import app.popup.PopupInfo;

import com.android.launcher3.LauncherFlags;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.activity.StoragePermissionTipPopup;
import com.dahai.browser.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import display.DensityUtils;

@SuppressLint(value={"Registered"})
public class DownloadActivity
extends FragmentActivity {
    // Set in onCreate and onResume; dp2px uses it as its Context.
    public static DownloadActivity instance;
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences prefs;
    // Concurrent set of target paths already claimed by download tasks. AriaDownloadTask also
    // locks on it, which makes its check-then-add of a free path atomic across tasks.
    public static final Set<String> pendingFilePaths = Collections.newSetFromMap(new ConcurrentHashMap());
    // A non-null value means a storage request is in flight, and it makes
    // checkPermissionAndSaveFile drop further calls.
    public Runnable pendingStorageRunnable;

    // Returns the saved Download before its Aria task exists. The background thread later updates
    // fileName, filePath and taskId on this same object, and onComplete runs only if the task is
    // created.
    public static Download startDownloadTask(String filename, String filepath, String downUrl, String srcTitle, String srcUrl, HashMap headers, Runnable onComplete) {
        Log.d("DL_DEBUG", "newDownloadTask start: filename=" + filename + ", path=" + filepath + ", downUrl=" + downUrl);
        // onComplete is posted to the main thread once the Aria task has been created.
        Download download = Download.create(filename, filepath, downUrl, srcTitle, srcUrl);
        download.save();
        Log.d("DL_DEBUG", "newDownloadTask download saved, starting Aria task");
        ThreadUtils.runInBackground(new AriaDownloadTask(filepath, filename, download, downUrl, headers, onComplete));
        return download;
    }

    public static int dp2px(float dpValue) {
        return DensityUtils.dpToPx(instance, dpValue);
    }

    /**
     * Returns the number of download tasks whose state is 3, 4, 5 or 6.
     */
    public static int getRunningDownloadCount() {
        // Returns 0 when there is no application context, when n_2.F holds for the list, or when
        // fetching the list throws.
        if (CandyApplication.appContext == null) {
            return 0;
        }
        List<DownloadEntity> list;
        try {
            list = Aria.download(CandyApplication.instance).getTaskList();
            if (n_2.F(list)) {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
        int count = 0;
        for (DownloadEntity entity : list) {
            int state = entity.getState();
            if (state == 3 || state == 5 || state == 6
                    || state == 4) {
                count++;
            }
        }
        return count;
    }

    // Loads LauncherFlags.getPrefs() and a single shared editor on first use; onCreate calls this
    // to fill prefs.
    public static SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            prefs = LauncherFlags.getPrefs();
        }
        if (prefsEditor == null) {
            prefsEditor = prefs.edit();
        }
        return prefs;
    }

    public static void showSnackBar(String message) {
        ToastUtils.showToast(message);
    }

    public final void checkPermissionAndSaveFile(Runnable onSuccess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            onSuccess.run();
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            onSuccess.run();
        } else {
            // Only one action is parked at a time: calls made while a request is pending are
            // dropped, not queued.
            if (this.pendingStorageRunnable != null) {
                return;
            }
            // During the rejection cooldown reported by PermissionRejection, only a throttled
            // toast appears and onSuccess is discarded.
            if (!PermissionRejection.isRejectionExpired()) {
                ToastUtils.showThrottledResourceToast(R.string.storage_perm_denied_cooldown_tip);
                return;
            }
            this.pendingStorageRunnable = onSuccess;
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.hasShadowBg = Boolean.FALSE;
            popupInfo.dismissOnBackPressed = Boolean.FALSE;
            popupInfo.dismissOnTouchOutside = Boolean.FALSE;
            StoragePermissionTipPopup storagePermissionTipPopup = new StoragePermissionTipPopup(this);
            // The tip popup's confirm and cancel listeners both receive this activity.
            PermissionDenyListener permissionDenyListener = new PermissionDenyListener(7, this);
            ActivityHolder activityHolder = new ActivityHolder(4, this);
            storagePermissionTipPopup.confirmListener = permissionDenyListener;
            storagePermissionTipPopup.cancelListener = activityHolder;
            storagePermissionTipPopup.popupInfo = popupInfo;
            storagePermissionTipPopup.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The contains check keeps this activity from being listed twice in ActivityStack.
        if (!ActivityStack.activities.contains(this)) {
            ActivityStack.activities.add(this);
        }
        prefs = DownloadActivity.getSharedPreferences();
        boolean dark = prefs.getBoolean("dark_mode", false);
    }

    @Override
    public void onDestroy() {
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 4) return;
        Runnable pending = this.pendingStorageRunnable;
        // Cleared before running, so the action may start a new permission request.
        this.pendingStorageRunnable = null;
        if (pending == null) return;
        // Runs the parked action only when the first result is PERMISSION_GRANTED (0). Otherwise
        // it records the rejection and shows a toast whenever shouldShowRequestPermissionRationale
        // returns false.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            pending.run();
        } else {
            PermissionRejection.recordRejection();
            boolean showTip = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE") || !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (showTip) {
                ToastUtils.showThrottledResourceToast(R.string.write_permission_fail_tip);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
    }
}
