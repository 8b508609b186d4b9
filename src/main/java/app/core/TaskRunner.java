/*
 * Carries one deferred action as a Runnable. The constructor stores a case number and two untyped
 * slots, and run() casts those slots to whatever its case expects, so a mismatched pairing fails
 * with ClassCastException only when the task runs. The cases cover a file copy, downloading and
 * installing an ad-filter subscription, a text fetch, setting a bitmap, a formatted toast, and OCR
 * through randomly ordered engines. Others open a URL or a save-format popup in the launcher,
 * start searches, show a URL suggestion popup, refresh a script entry, and restore or pause a
 * wallpaper view.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;
import android.net.Uri;
import android.util.Log;
import app.activity.BaseActivity;
import app.script.ScriptInfo;
import app.sellador.ScriptAdapter;
import app.ocr.OcrController;
import app.ocr.OcrEngine;
import app.tasks.BrowserTask;
import com.alvaza.browser.crop.CropActivity;
import java.util.Collections;

import androidx.activity.n_2;

import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.TimedScope;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.view.SearchSuggestUrlAttachPopupView;
import com.alvaza.browser.search.view.SearchSuggestWordAttachPopupView;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;
import com.alvaza.browser.web.view.PageSaveListPopupView;
import com.dahai.browser.R;


import app.wallpaper.Live2dWallpaperView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.launcher.callback.KeyboardHideOnShowListener;
import app.launcher.callback.PrintOrSaveSelectListener;

import app.io.StreamUtils;
import app.constants.ConstantHolder;




import app.http.ResponseCallback;
import org.json.JSONObject;
import app.filter.FilterSubscription;
import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import installer.AdFilterInstallChecker;
import app.popup.style.PopupConfig.PopupFactory;
import app.popup.PopupInfo;
import app.popup.anim.PopupAnimation;
import search.LoadRequest;

/**
 * Runs one of several small deferred actions: {@link #taskType} selects the action,
 * {@link #target} is the object it works on and {@link #argument} its input.
 */
public final class TaskRunner implements Runnable {
    /**
     * Values 2 to 13 each have a case; every other value, including 0 and 1, runs the default
     * branch.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    /**
     * Parameter order is target, type, argument, which differs from the field order. Nothing is
     * checked here, so a wrong combination surfaces only inside run().
     */
    public TaskRunner(Object target, int taskType, Object arg) {
        this.taskType = taskType;
        this.target = target;
        this.argument = arg;
    }

    @Override
    public final void run() {
        CountDownLatch latch;
        Live2dWallpaperView wallpaperView;
        String modelName;
        String suggestText;
        List links;
        LoadRequest loadRequest;
        Bitmap bitmap;
        Object[] args;
        Object message;
        SearchBoxLayout searchBox;
        List suggestions;
        SelladorSettingsActivity selladorSettingsActivity;
        ScriptInfo script;
        Launcher launcher;
        // Any taskType without a case falls to the default branch, which treats the task as a
        // wallpaper pause request.
        switch (this.taskType) {
            case 2:
                File file = (File)this.target;
                File destFile = (File)this.argument;
                // A null source or destination skips the copy without any message.
                if (file == null || destFile == null) break;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                // Any failure while opening or copying is printed and swallowed. The finally block
                // closes both streams whether or not the copy succeeded.
                try {
                    inputStream = new FileInputStream(file);
                    outputStream = new FileOutputStream(destFile);
                    StreamUtils.copy(inputStream, outputStream);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                finally {
                    StreamUtils.closeQuietly(inputStream);
                    StreamUtils.closeQuietly(outputStream);
                }
                break;
            case 3:
                FilterUpdater filterUpdater = (FilterUpdater)this.target;
                String filterId = (String)this.argument;
                filterUpdater.getClass();
                FilterSubscription sFilterSubscription;
                // Stops when the id is empty, has no entry in FilterUpdater.filterMap, or that
                // subscription reports it is already running.
                if (StringUtils.isEmpty(filterId) || (sFilterSubscription = FilterUpdater.filterMap.get(filterId)) == null || sFilterSubscription.isRunning()) break;
                FilterSubscription filterSubscription = AdBlockManager.filterRules.get(filterId);
                // If AdBlockManager holds a rule for the same id with a different URL, compared
                // ignoring case, the stored subscription takes that URL and the map is saved
                // before the download starts.
                if (filterSubscription != null && !filterSubscription.url.equalsIgnoreCase(sFilterSubscription.url)) {
                    sFilterSubscription.url = filterSubscription.url;
                    filterUpdater.saveFilterMap();
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("KEY_FILTER_ID", sFilterSubscription.id);
                    json.put("KEY_DOWNLOAD_URL", sFilterSubscription.url);
                    // The timing scope spans both download and install and is closed even when
                    // either step throws.
                    try (TimedScope timedScope = TimedScope.start("@t0:gUXLSR: download,id:{}", filterId);){
                        androidx.appcompat.widget.i_2 downloadTask = new androidx.appcompat.widget.i_2(filterUpdater.context);
                        AdFilterInstallChecker installChecker = new AdFilterInstallChecker(filterUpdater.context);
                        // downloadState moves to DOWNLOADING, then to INSTALLING after a
                        // successful download, and the settings screen is notified at each step. A
                        // failed download, a failed install or any exception sets FAILED.
                        sFilterSubscription.downloadState = "DOWNLOADING";
                        ADFilterSettingsActivity.notifyFilterUpdated(sFilterSubscription);
                        if (downloadTask.b(json)) {
                            sFilterSubscription.downloadState = "INSTALLING";
                            ADFilterSettingsActivity.notifyFilterUpdated(sFilterSubscription);
                            // Only a successful install saves the filter map.
                            if (installChecker.install(json)) {
                                filterUpdater.saveFilterMap();
                            } else {
                                sFilterSubscription.downloadState = "FAILED";
                            }
                        } else {
                            sFilterSubscription.downloadState = "FAILED";
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    sFilterSubscription.downloadState = "FAILED";
                }
                // One more notification after the try lets listeners see the final state,
                // including FAILED set by the catch block.
                ADFilterSettingsActivity.notifyFilterUpdated(sFilterSubscription);
                break;
            case 4:
                // target is the string handed to NetworkUtils.fetchText, and argument is the
                // ResponseCallback passed with it.
                NetworkUtils.fetchText((String)this.target, (ResponseCallback)this.argument);
                break;
            case 5:
                ImageView imageView = (ImageView)this.target;
                bitmap = (Bitmap)this.argument;
                boolean enabled = NetworkUtils.enabled;
                imageView.setImageBitmap(bitmap);
                break;
            case 6:
                message = (String)this.target;
                args = (Object[])this.argument;
                ArrayList cachedActivities = ToastUtils.cachedActivities;
                // target and argument are passed to n_2.v and the result is shown. The application
                // context means no activity is required, and duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(CandyApplication.appContext, n_2.v((String)message, args), 0).show();
                break;
            case 7: {
                OcrController.FontLoadTarget fontTarget = (OcrController.FontLoadTarget)this.target;
                Uri uri = (Uri)this.argument;
                CropActivity cropActivity = fontTarget.outer.activity;
                String trimmedPath = uri.getPath();
                cropActivity.getClass();
                message = "";
                // An empty path skips recognition entirely, leaving message as the empty string.
                if (!StringUtils.isEmpty(trimmedPath)) {
                    ArrayList<OcrEngine> ocrEngines = new ArrayList<OcrEngine>(5);
                    ocrEngines.add(cropActivity.uuOcrEngine);
                    ocrEngines.add(cropActivity.textinOcrEngine);
                    // Shuffling makes either engine equally likely to go first. The loop stops at
                    // the first non-empty result and logs each engine that returned nothing.
                    Collections.shuffle(ocrEngines);
                    for (OcrEngine engine : ocrEngines) {
                        message = engine.recognize(trimmedPath);
                        if (StringUtils.isNotEmpty((String)message)) break;
                        Log.i("candyBrowser", n_2.v("@t0:jAAVIS: fail, ocr url:{}", engine.getUrl()));
                    }
                }
                // Even after a failure toast, the type-1 BrowserTask is still posted with whatever
                // text was obtained, so fontTarget always gets a reply.
                if (StringUtils.isEmpty((String)message)) {
                    ToastUtils.showThrottledResourceToast(R.string.ocr_fail_tip);
                }
                BaseActivity.post(new BrowserTask(fontTarget, 1, message));
                break;
            }
            case 8: {
                launcher = (Launcher)this.target;
                loadRequest = (LoadRequest)this.argument;
                ConstantHolder<Launcher> tracker = Launcher.instanceHolder;
                launcher.openUrl(loadRequest);
                break;
            }
            case 9: {
                launcher = (Launcher)this.target;
                links = (List)this.argument;
                ConstantHolder<Launcher> tracker = Launcher.instanceHolder;
                launcher.getClass();
                // Save options are collected as string resource ids in the order img, pdf, mht and
                // handed to the popup as an Integer array.
                List<Integer> resIds = new ArrayList<Integer>();
                resIds.add(R.string.html_save_img);
                resIds.add(R.string.html_save_pdf);
                resIds.add(R.string.html_save_mht);
                Integer[] resIdArray = new Integer[resIds.size()];
                resIds.toArray(resIdArray);
                PopupInfo info = new PopupInfo();
                // The popup ignores touches outside it, asks for the soft keyboard on open, and
                // uses no animation.
                info.dismissOnTouchOutside = Boolean.FALSE;
                info.autoOpenSoftInput = true;
                info.popupPosition = PopupAnimation.NoAnimation;
                PageSaveListPopupView pageSaveListPopupView = new PageSaveListPopupView(launcher);
                pageSaveListPopupView.titleText = "";
                pageSaveListPopupView.options = resIdArray;
                pageSaveListPopupView.optionIcons = null;
                pageSaveListPopupView.pageIds = links;
                pageSaveListPopupView.selectionListener = null;
                pageSaveListPopupView.popupInfo = info;
                // The popup is stored on launcher first and then read back through
                // launcher.pageSavePopup. Its initial null listener is replaced before show().
                launcher.pageSavePopup = pageSaveListPopupView;
                info.animator = new KeyboardHideOnShowListener(launcher);
                pageSaveListPopupView = launcher.pageSavePopup;
                // The listener receives the same links list that the popup holds as pageIds.
                pageSaveListPopupView.selectionListener = new PrintOrSaveSelectListener(launcher, links);
                pageSaveListPopupView.show();
                break;
            }
            case 10:
                SearchSuggestWordAttachPopupView suggestWordPopup = (SearchSuggestWordAttachPopupView)this.target;
                suggestText = (String)this.argument;
                // The search uses the attached search box's current engine and engine list.
                Launcher.startSearch(suggestText, suggestWordPopup.searchBox.currentEngine, suggestWordPopup.searchBox.engineList);
                break;
            case 11:
                searchBox = (SearchBoxLayout)this.target;
                suggestions = (List)this.argument;
                PopupFactory popupConfig = searchBox.enginePopupBuilder;
                popupConfig.getClass();
                // A new suggestion popup is built on every run. Its list is cleared and refilled
                // from the given suggestions, and it replaces any popup reference already held by
                // searchBox before it is shown.
                SearchSuggestUrlAttachPopupView suggestUrlAttachPopupView = new SearchSuggestUrlAttachPopupView<>(popupConfig.context);
                suggestUrlAttachPopupView.urls.clear();
                suggestUrlAttachPopupView.urls.addAll(suggestions);
                // The popup shares the builder's options object rather than receiving its own.
                suggestUrlAttachPopupView.popupInfo = popupConfig.options;
                suggestUrlAttachPopupView.searchBox = searchBox;
                searchBox.suggestUrlPopup = suggestUrlAttachPopupView;
                suggestUrlAttachPopupView.show();
                break;
            case 12:
                selladorSettingsActivity = (SelladorSettingsActivity)this.target;
                script = (ScriptInfo)this.argument;
                ScriptAdapter scriptAdapter = SelladorSettingsActivity.adapter;
                selladorSettingsActivity.updateScript(script);
                break;
            case 13: {
                wallpaperView = (Live2dWallpaperView)this.target;
                modelName = (String)this.argument;
                wallpaperView.getClass();
                // Any Throwable from restoring the model transform is swallowed, so this case
                // never throws.
                try {
                    wallpaperView.delegate.restoreTransformForModelDirName(modelName);
                }
                catch (Throwable throwable) {}
                break;
            }
            default: {
                wallpaperView = (Live2dWallpaperView)this.target;
                latch = (CountDownLatch)this.argument;
                wallpaperView.getClass();
                // The latch is counted down after the pause attempt even if onPause throws, which
                // releases any thread waiting on it either way.
                try {
                    wallpaperView.glSurfaceView.onPause();
                }
                catch (Throwable throwable) {}
                latch.countDown();
            }
        }
        return;
    }
}
