/*
 * Runs one of several unrelated tasks chosen by an integer tag, casting the target object to the
 * type that task expects. Each case acts on that target and then leaves run, and a tag with no
 * case does nothing. The cases cover back dispatch, an item update, crash reporting setup, pausing
 * a GL view, restoring a search button, restoring backed-up files from a document tree, a Live2D
 * delegate handoff, dismissing a suggestion popup and flipping a wallpaper crop image.
 */
package androidx.activity;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.files.ToastUtils;
import app.files.GlSurfaceRegistry;
import app.files.StringUtils;
import app.files.FileUtils;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.Live2dMainActivity;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;
import com.alvaza.browser.web.dialog.SettingBottomPopup;
import com.dahai.browser.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;

import app.constants.ConstantHolder;
import crash.CrashCallback;
import browser.trial.UserStatus;
import app.launcher2.ItemSnapshot;

public final class k_2 implements Runnable {

    /**
     * Selects the case in run, and it is fixed at construction, so one instance always performs
     * the same task.
     */
    public final int a;
    /**
     * The target of the task, which must be of the type the chosen case casts to, or run throws
     * ClassCastException.
     */
    public final Object b;

    public k_2(int tag, Object target) {
        this.a = tag;
        this.b = target;
    }

    @Override
    public final void run() {
        // A tag without a case takes the default branch, which does nothing.
        switch (a) {
            case 0:
                ((OnBackPressedDispatcher) this.b).onBackPressed();
                return;
            case 5:
                ((ItemSnapshot.ItemUpdater) this.b).update();
                return;
            case 8:
                CandyApplication app = (CandyApplication) this.b;
                Context context = CandyApplication.appContext;
                // Called before the crash reporter is configured, so the reporter setup always
                // follows it.
                UserStatus.awaitInit();
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(CandyApplication.instance);
                // The crash callback is attached to the strategy before the strategy is passed to
                // initCrashReport.
                strategy.setCrashHandleCallback(new CrashCallback());
                CrashReport.initCrashReport(CandyApplication.appContext, "YOUR_BUGLY_APP_ID", false, strategy);
                return;
            case 9:
                // Pauses the GL view off the caller's thread; resumes it again if it was deactivated meanwhile
                android.opengl.GLSurfaceView view2 = (android.opengl.GLSurfaceView) this.b;
                if (Boolean.TRUE.equals(GlSurfaceRegistry.activeViews.get(view2))) {
                    long startTime = SystemClock.uptimeMillis();
                    try {
                        // Any Throwable from onPause is swallowed, so the timing and the recheck
                        // below still run.
                        view2.onPause();
                    } catch (Throwable ignore) {
                    }
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // A pause longer than 500 ms, such as 620 ms, only logs a warning, and nothing
                    // else depends on the elapsed time.
                    if (elapsed > 500) {
                        Log.w("GlSurfacePause", "GL 线程暂停耗时 " + elapsed + "ms (已异步化, 未阻塞调用线程)");
                    }
                    if (Boolean.TRUE.equals(GlSurfaceRegistry.activeViews.get(view2))) {
                    } else {
                        try {
                            view2.onResume();
                        } catch (Throwable ignore) {
                        }
                    }
                }
                return;
            case 10:
                CropActivity act = (CropActivity) this.b;
                // The null check covers a button that was never set up, and when the button is
                // present it is re-enabled, given the search icon back and its animation is
                // stopped.
                if (act.imageSearchButton != null) {
                    act.imageSearchButton.setEnabled(true);
                    act.imageSearchButton.setImageResource(R.drawable.ic_search);
                    act.imageSearchButton.clearAnimation();
                }
                return;
            case 11:
                // Copies each backed-up file from the picked document tree back to its local path
                DocumentFile documentFile = (DocumentFile) this.b;
                ConstantHolder<Launcher> constantHolder = Launcher.instanceHolder;
                // backupEntryNames and backupSourcePaths are paired by index, so backupSourcePaths needs at least as
                // many entries.
                for (int i = 0; i < SettingBottomPopup.backupEntryNames.length; i++) {

                    // Each entry name is a relative path inside the tree, so "a/b.db" is looked up
                    // as folder a and then file b.db, and its contents are written to the local
                    // path at the same index.
                    String fileName = SettingBottomPopup.backupEntryNames[i];
                    String destPath = SettingBottomPopup.backupSourcePaths[i];
                    try {
                        Launcher launcher = Launcher.instance;
                        ExecutorService executor = FileUtils.executor;

                        DocumentFile tmp = documentFile;

                        // A missing launcher, a null tree or an empty name shows the failure toast
                        // and ends the whole restore, whereas an entry that is not found in the
                        // tree is only skipped.
                        if (launcher != null && null != tmp && !StringUtils.isEmpty(fileName)) {
                            String[] paths = fileName.split("/");
                            // Walks the tree one "/" segment at a time; a segment that isn't found
                            // leaves tmp null.
                            for (int j = 0; j < paths.length; j++) {
                                DocumentFile temp = tmp.findFile(paths[j]);
                                if (temp == null) {
                                    tmp = null;
                                    break;
                                }
                                tmp = temp;
                            }
                            // A backup holds only the files that existed, so a file it lacks is skipped.
                            if (null == tmp) {
                                continue;
                            }
                        } else
                            tmp = null;
                        if (null == tmp) {
                            ToastUtils.showThrottledResourceToast(R.string.recover_data_fail_tip);
                            return;
                        }
                        try (InputStream is = Launcher.context.getContentResolver().openInputStream(tmp.getUri())) {

                            // Any existing file at destPath is overwritten, and try-with-resources
                            // closes the stream even if the copy throws.
                            Files.copy(is, Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showThrottledResourceToast(R.string.recover_data_fail_tip);
                        return;
                    }
                }
                // The success toast appears only after every entry has been copied or skipped.
                ToastUtils.showThrottledResourceToast(R.string.recover_data_tip);
                break;

            case 12:

                Live2dMainActivity.onDelegateReady((LAppDelegate) this.b);
                break;

            case 14:
                SearchBoxLayout layout = (SearchBoxLayout) this.b;
                // The popup is dismissed only when it exists and is currently showing.
                if (null != layout.suggestUrlPopup && layout.suggestUrlPopup.isShow()) {
                    layout.suggestUrlPopup.dismiss();
                }
                break;

            case 15:
                CustomWallpaperActivity activity = (CustomWallpaperActivity) this.b;
                // A width and height above zero mean the view has been laid out, so the center
                // computed below is real.
                if (activity.cropView != null && activity.cropView.getWidth() > 0 && activity.cropView.getHeight() > 0) {
                    activity.flipX = !activity.flipX;
                    float centerX = activity.cropView.getWidth() / 2f;
                    float centerY = activity.cropView.getHeight() / 2f;
                    android.graphics.Matrix m = new android.graphics.Matrix(activity.cropView.getImageMatrix());
                    // This mirrors the image horizontally about the view center, so with a width
                    // of 200 the center is 100 and a point at x=30 moves to 170, and a second run
                    // undoes the flip as flipX toggles back.
                    m.postScale(-1f, 1f, centerX, centerY);
                    activity.cropView.setImageMatrix(m);
                }
                break;

            default:
                break;

        }
    }
}
