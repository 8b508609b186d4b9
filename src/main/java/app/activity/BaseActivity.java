/*
 * Base class for app activities that tracks the current activity in a static field and registers
 * itself in ActivityStack. It offers static helpers that act through that current activity:
 * starting Aria downloads, dp conversion, counting Aria tasks in certain states, shared
 * preferences and snackbar popups. It also gates file saving behind the write-storage permission
 * below Android 10. The caller's Runnable is parked in pendingStorageRunnable and a tip popup is
 * shown. The Runnable runs later from requestStoragePermission, or from onRequestPermissionsResult
 * once request code 4 is granted, and is dropped on denial.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.n_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bookmark.data.Download;
import app.files.ToastUtils;
import app.files.FileUtils;
import app.files.PermissionRejection;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.launcher.LauncherDispatcher;
import app.popup.PopupInfo;
import app.popup.anim.PopupAlignment;

import com.android.launcher3.LauncherFlags;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsBuilderTarget;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.target.HttpBuilderTarget;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.activity.StoragePermissionTipPopup;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.common.view.SnackBarPopup;
import com.dahai.browser.R;

import java.util.List;

import callbacks.ContextHolder;
import display.DensityUtils;

@SuppressLint(value={"Registered"})
public class BaseActivity
extends AppCompatActivity {
    public static final int ACCESS_COARSE_LOCATION = 0;
    public static final int ACCESS_FINE_LOCATION = 1;
    // Set in onCreate and onResume, and cleared in onDestroy only while it still points at that
    // activity. It therefore follows the most recently created or resumed activity. The static
    // helpers below use it as their Context and can see null.
    public static BaseActivity baseActivity;
    public static SharedPreferences.Editor appEditor;
    // Read from the dark_mode preference in onCreate. Because it is static, the reading of the
    // last created activity applies to all of them.
    private static boolean darkMode;
    public static SharedPreferences appPrefs;
    public static final int WRITE_EXTERNAL_STORAGE_EXPORT_IMG = 2;
    public static final int WRITE_EXTERNAL_STORAGE_DOWNLOAD = 4;
    public static final int WRITE_EXTERNAL_STORAGE_SAVE_IMG = 3;
    // Holds the save action that is waiting on the storage permission. A non-null value blocks new
    // requests in checkPermissionAndSaveFile, so the grant, denial and request-failure paths each
    // clear it.
    private Runnable pendingStorageRunnable;

    // Saves the Download row on the calling thread and returns it at once. The Aria task is
    // created in the background, and taskId is filled in and saved later only if Aria returns a
    // positive id. This path reserves no unique file path, sends no headers and has no completion
    // callback.
    public static Download newDownloadTask(String fileName, String filePath, String downUrl, String srcTitle, String srcUrl) {
        Log.d("DL_DEBUG", "Activity.newDownloadTask start: filename=" + fileName + ", path=" + filePath);
        Download download = Download.create(fileName, filePath, downUrl, srcTitle, srcUrl);
        download.save();

        ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                try {
                    String actualPath = filePath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android 10 on, the given filePath is not used; the file goes to the
                        // external download folder under its bare name.
                        actualPath = FileUtils.getExternalDownloadDir() + BaseActivity.downloadFileName(fileName);
                    }
                    Log.d("DL_DEBUG", "Activity.newDownloadTask ariaPath=" + actualPath + ", SDK_INT=" + Build.VERSION.SDK_INT);
                    
                    HttpBuilderTarget httpTarget = Aria.download(CandyApplication.instance).load(downUrl).setFilePath(actualPath).ignoreFilePathOccupy();
                    ((AbsBuilderTarget)httpTarget).ignoreCheckPermissions();
                    long taskId = ((AbsBuilderTarget)httpTarget).create();
                    Log.d("DL_DEBUG", "Activity.newDownloadTask taskId=" + taskId);
                    
                    if (taskId > 0L) {
                        download.taskId = taskId;
                        download.save();
                    } else {
                        Log.e("DL_DEBUG", "Activity.newDownloadTask FAILED: taskId <= 0");
                    }
                } catch (Exception e) {
                    Log.e("DL_DEBUG", "Activity.newDownloadTask EXCEPTION: " + e.getMessage(), e);
                }
            }
        });
        return download;
    }

    // Keeps the text after the last '/' and rejects "." and "..", passing null through. The
    // exception it throws is caught and logged by the caller's catch block.
    private static String downloadFileName(String name) {
        if (name == null) {
            return name;
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.equals(".") || base.equals("..")) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return base;
    }

    public static Download newDownloadTask(Download download) {
        return BaseActivity.newDownloadTask(download.fileName, download.filePath, download.downloadUrl, download.srcTitle, download.srcUrl);
    }

    public static void post(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    public static int dp2px(float dpValue) {
        return DensityUtils.dpToPx(baseActivity, dpValue);
    }

    // Counts Aria tasks whose getState() is 3, 4, 5 or 6. Returns 0 before the application context
    // is set, or when n_2.F holds for the task list.
    public static int getRunningDownloadCount() {
        List<DownloadEntity> taskList;
        if (CandyApplication.appContext == null) {
            return 0;
        }
        taskList = Aria.download(CandyApplication.instance).getTaskList();
        if (n_2.F(taskList)) {
            return 0;
        }
        int count = 0;
        for (DownloadEntity entity : taskList) {
            int state = entity.getState();
            if (state != 3 && state != 5 && state != 6 && state != 4) continue;
            count++;
        }
        return count;
    }

    // Fetches LauncherFlags.getPrefs() and creates one shared editor the first time it is called;
    // later calls reuse both.
    public static SharedPreferences getSharedPreferences() {
        if (appPrefs == null) {
            appPrefs = LauncherFlags.getPrefs();
        }
        if (appEditor == null) {
            appEditor = appPrefs.edit();
        }
        return appPrefs;
    }

    public static void showActionSnackBar(View view, int messageResId, int actionTextResId, View.OnClickListener onClickListener) {
        // Both resource strings are resolved through baseActivity, and nothing is shown when no
        // activity is current.
        BaseActivity activity = BaseActivity.baseActivity;
        if (activity == null) return;
        String message = activity.getString(messageResId);
        String actionText = BaseActivity.baseActivity.getString(actionTextResId);
        Runnable action = new Runnable() {
            public void run() {
                onClickListener.onClick(view);
            }
        };
        BaseActivity.showActionSnackBar(view, message, actionText, action);
    }

    public static void showActionSnackBar(final View view, final String message, String actionText, final View.OnClickListener onClickListener) {
        Runnable action = new Runnable() {
            public void run() {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        };
        BaseActivity.showActionSnackBar(view, message, actionText, action);
    }

    // Truncates actionText to 15 characters and message to 30, so a 40-character message keeps its
    // first 30. It then shows a touch-through popup anchored above view, with a 4000 ms timeout, 5
    // dp top and 10 dp bottom margins and left alignment. The status-bar shadow flag is set only
    // when action is null.
    public static void showActionSnackBar(View view, String message, String actionText, Runnable action) {
        if (StringUtils.isNotEmpty(actionText) && actionText.length() > 15) {
            actionText = actionText.substring(0, 15);
        }
        if (StringUtils.isNotEmpty(message) && message.length() > 30) {
            message = message.substring(0, 30);
        }
        SnackBarPopup snackBarPopup = new SnackBarPopup(BaseActivity.baseActivity, message, actionText, action);
        snackBarPopup.setTimeoutMS(4000L);
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.isTouchThrough = true;
        popupInfo.targetView = view;
        popupInfo.isAlwaysShowAbove = true;
        popupInfo.marginTop = BaseActivity.dp2px(5.0f);
        popupInfo.marginBottom = BaseActivity.dp2px(10.0f);
        popupInfo.hasShadowBg = Boolean.FALSE;
        popupInfo.isHasStatusBarShadow = action == null;
        popupInfo.callback = PopupAlignment.Left;
        snackBarPopup.popupInfo = popupInfo;
        snackBarPopup.show();
    }

    private boolean isSystemDarkMode() {
        // Configuration.UI_MODE_NIGHT_MASK is 48 and UI_MODE_NIGHT_YES is 32, so this returns true
        // when the system is in night mode.
        int uiMode = this.getResources().getConfiguration().uiMode & 48;
        return uiMode == 32;
    }

    public static void showSnackBar(String message) {
        ToastUtils.showToast(message);
    }

    private void requestStoragePermission() {
        // checkPermission returns true only when the permission is already granted. Otherwise it
        // has started the system request, and the parked Runnable waits for
        // onRequestPermissionsResult. The field is cleared before running so that the Runnable can
        // start a new request.
        if (this.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", 4)) {
            Runnable runnable = this.pendingStorageRunnable;
            this.pendingStorageRunnable = null;
            if (runnable != null) runnable.run();
        }
    }

    private void showStoragePermissionTip() {
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = Boolean.FALSE;
        popupInfo.dismissOnBackPressed = Boolean.FALSE;
        popupInfo.dismissOnTouchOutside = Boolean.FALSE;
        StoragePermissionTipPopup popup = new StoragePermissionTipPopup(this);
        ContextHolder confirmListener = new ContextHolder(9, this);
        LauncherDispatcher cancelListener = new LauncherDispatcher(10, this);
        popup.confirmListener = confirmListener;
        popup.cancelListener = cancelListener;
        popup.popupInfo = popupInfo;
        popup.show();
    }

    private void onStorageDenied() {
        // Drops the parked Runnable so that a later save can ask again, and records the rejection
        // with PermissionRejection.
        this.pendingStorageRunnable = null;
        PermissionRejection.recordRejection();
    }

    // Returns true only when the permission is already granted (PERMISSION_GRANTED is 0).
    // Otherwise it asks for the permission and returns false; the answer arrives in
    // onRequestPermissionsResult under requestCode.
    public boolean checkPermission(String permission, int requestCode) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == 0) {
            return true;
        }
        try {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } catch (Exception e) {
            // If the request cannot even be launched, the parked storage action is cleared.
            // Otherwise the non-null guard in checkPermissionAndSaveFile would block every later
            // save.
            if (requestCode == 4) {
                this.pendingStorageRunnable = null;
            }
            ToastUtils.showThrottledResourceToast(R.string.write_permission_fail_tip);
            e.printStackTrace();
        }
        return false;
    }

    public void checkPermissionAndSaveFile(Runnable runnable) {
        // From Android 10 on, the action runs at once with no permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runnable.run();
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            runnable.run();
        } else {
            // Only one action may wait at a time; a second call made while one is parked is
            // dropped, not queued.
            if (this.pendingStorageRunnable != null) {
                return;
            }
            // While an earlier rejection has not expired, only a throttled toast is shown and the
            // action is discarded.
            if (!PermissionRejection.isRejectionExpired()) {
                ToastUtils.showThrottledResourceToast(R.string.storage_perm_denied_cooldown_tip);
                return;
            }
            this.pendingStorageRunnable = runnable;
            this.showStoragePermissionTip();
        }
    }

    private void changeStatusColor() {
    }

    public int getSnackBarBackgroundColor() {
        // Uses the static darkMode flag read in onCreate, not the system night mode.
        if (darkMode) {
            return ContextCompat.getColor(this, R.color.colorAccent_dark);
        }
        return ContextCompat.getColor(this, R.color.colorAccent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        baseActivity = this;
        // The contains check keeps the same activity from being listed twice.
        if (!ActivityStack.activities.contains(this)) {
            ActivityStack.activities.add(this);
        }
        // This no-argument call binds to the static helper above, not to
        // Context.getSharedPreferences(name, mode).
        appPrefs = this.getSharedPreferences();
        darkMode = appPrefs.getBoolean("dark_mode", false);
        this.changeStatusColor();
    }

    @Override
    public void onDestroy() {
        ActivityStack.activities.remove(this);
        // Clears the shared reference only if no newer activity has replaced it.
        if (baseActivity == this) {
            baseActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4, the storage request, carries a parked action.
        if (requestCode != 4) return;
        Runnable runnable = this.pendingStorageRunnable;
        this.pendingStorageRunnable = null;
        if (runnable == null) return;
        // A first grant result of 0 (PERMISSION_GRANTED) runs the parked action.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            runnable.run();
        } else {
            PermissionRejection.recordRejection();
            // showTip is true whenever shouldShowRequestPermissionRationale returns false, as it
            // does after the user chose not to be asked again.
            boolean showTip = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE") || !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (showTip) {
                ToastUtils.showThrottledResourceToast(R.string.write_permission_fail_tip);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming makes this the activity that the static helpers use.
        baseActivity = this;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On Android 8.0 (API 26) this call can throw IllegalStateException, for example for a
        // translucent activity that asks for a fixed orientation. The exception is ignored only on
        // that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                super.setRequestedOrientation(requestedOrientation);
            } catch (IllegalStateException illegalStateException) {
                // empty catch block
            }
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    // Uses the same truncation as showActionSnackBar. actionText becomes the popup title and
    // message its content, and confirming calls onClickListener.onClick(view) through
    // ConfirmClickListener.
    public void showActionPop(View view, String message, String actionText, View.OnClickListener onClickListener) {
        if (StringUtils.isNotEmpty(actionText) && actionText.length() > 15) {
            actionText = actionText.substring(0, 15);
        }
        if (StringUtils.isNotEmpty(message) && message.length() > 30) {
            message = message.substring(0, 30);
        }
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.isTouchThrough = true;
        popupInfo.hasShadowBg = Boolean.FALSE;
        ConfirmClickListener confirmListener = new ConfirmClickListener(onClickListener, view);
        ConfirmPopupView popup = new ConfirmPopupView(this, 0);
        popup.setTitleContent(actionText, message, null);
        popup.cancelText = null;
        popup.confirmText = null;
        popup.cancelListener = null;
        popup.confirmListener = confirmListener;
        popup.hideCancel = false;
        popup.popupInfo = popupInfo;
        popup.show();
    }

    // Entry points used by the storage permission tip callbacks.
    public static void onStorageDeniedFor(BaseActivity activity) {
        activity.onStorageDenied();
    }

    public static void requestStoragePermissionFor(BaseActivity activity) {
        activity.requestStoragePermission();
    }
}
