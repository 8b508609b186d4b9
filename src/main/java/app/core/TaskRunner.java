package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.n_2;

import app.files.AppHelper;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.TimedScope;

import com.android.launcher3.f1_2;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.view.SearchSuggestUrlAttachPopupView;
import com.alvaza.browser.search.view.SearchSuggestWordAttachPopupView;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;
import com.alvaza.browser.web.view.PageSaveListPopupView;
import com.dahai.browser.R;

import capture.CropController.FontLoadTarget;

import app.wallpaper.Live2dWallpaperView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.launcher.callback.KeyboardHideOnShowListener;
import app.launcher.callback.PrintOrSaveSelectListener;

import util.FileUtils;
import util.InstanceTracker;

import org.json.JSONObject;

import icons.IconDrawTask;
import icons.MaskedDrawable;

import graphics.IconTintSession;

import iconpack.IconPackConfig;
import app.activity.BaseActivity;
import userscript.ScriptInfo;
import app.sellador.ScriptAdapter;
import app.filter.FilterSubscription;
import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import app.tasks.BrowserTask;
import app.http.ResponseCallback;
import installer.AdFilterInstallChecker;
import app.popup.style.PopupConfig.PopupFactory;
import app.popup.PopupInfo;
import app.ocr.OcrEngine;
import animation.PopupAnimation;
import search.LoadRequest;

/**
 * Runs one of several small deferred actions: {@link #taskType} selects the action,
 * {@link #target} is the object it works on and {@link #argument} its input.
 */
public final class TaskRunner implements Runnable {
    /**
     * Each taskType expects a specific target and argument type. A mismatched pair fails with a
     * ClassCastException only when run() executes, not at construction.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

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
        String trimmedPath;
        ArrayList<OcrEngine> ocrEngines;
        FontLoadTarget fontTarget;
        Uri uri;
        ArrayList urls;
        SearchBoxLayout searchBox;
        List suggestions;
        SelladorSettingsActivity selladorSettingsActivity;
        ScriptInfo script;
        Launcher launcher;
        // Any taskType outside 0 to 13 falls to the default branch, which treats the task as a
        // wallpaper pause request.
        switch (this.taskType) {
            case 0:
                ((FontManager.FontCallback)this.target).onFontLoaded((Typeface)this.argument);
                break;
            case 1:
                IconDrawTask iconDrawTask = (IconDrawTask)this.target;
                IconPackConfig iconPackConfig = (IconPackConfig)this.argument;
                int width = iconDrawTask.iconWidth;
                int height = iconDrawTask.iconHeight;
                Object[] objectArray = new Object[1];
                Drawable drawable = f1_2.l(iconDrawTask.context, iconPackConfig, width, height, objectArray);
                if (!(drawable instanceof AdaptiveIconDrawable)) break;
                Resources resources = iconDrawTask.context.getResources();
                // The int cast happens before the division, so a 9.5px dimension gives 9 / 2 = 4px
                // of inset on each side.
                int inset = (int)resources.getDimension(R.dimen.blur_size_medium_outline) / 2;
                Rect tmpRect = new Rect(0, 0, width, height);
                tmpRect.inset(inset, inset);
                Rect badgeRect = new Rect(tmpRect);
                iconDrawTask.badge = f1_2.i(iconDrawTask.context, iconPackConfig, objectArray[0]);
                iconDrawTask.badge.setBounds(badgeRect);
                // A MaskedDrawable is not measured directly. Its scale is taken from a plain
                // opaque black adaptive icon instead.
                boolean notMasked = !(drawable instanceof MaskedDrawable);
                IconTintSession iconTintSession = IconTintSession.obtain(iconDrawTask.context);
                // The tint session is recycled on both paths. If recycling fails during an error,
                // that failure is attached as suppressed and the original throwable still
                // propagates.
                try {
                    Drawable scaleSource = notMasked ? drawable : new AdaptiveIconDrawable(new ColorDrawable(0xFF000000), null);
                    f1_2.w(tmpRect, iconTintSession.getScaler().getScale(scaleSource, null));
                }
                catch (Throwable throwable) {
                    try {
                        iconTintSession.recycle();
                    }
                    catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
                iconTintSession.recycle();
                AdaptiveIconDrawable adaptive = (AdaptiveIconDrawable)drawable;
                // The adaptive drawable gets its bounds from a copy, so the outward inset applied
                // to tmpRect below does not move them.
                Rect rect = new Rect(tmpRect);
                f1_2.w(rect, 0.98f);
                adaptive.setBounds(rect);
                Path path = adaptive.getIconMask();
                iconDrawTask.horizontalCallback = new IconDrawTask.IconDrawCallback(iconDrawTask, (float)width * AdaptiveIconDrawable.getExtraInsetFraction());
                iconDrawTask.verticalCallback = new IconDrawTask.IconDrawCallback(iconDrawTask, (float)height * AdaptiveIconDrawable.getExtraInsetFraction());
                // Negative insets grow tmpRect outward by the platform extra-inset fraction (0.25)
                // on each side. A 100px-wide rect becomes 150px wide, so the layers can extend
                // past the visible mask.
                tmpRect.inset((int)((float)(-tmpRect.width()) * AdaptiveIconDrawable.getExtraInsetFraction()), (int)((float)(-tmpRect.height()) * AdaptiveIconDrawable.getExtraInsetFraction()));
                iconDrawTask.backgroundDrawable = adaptive.getBackground();
                // Missing layers are replaced with transparent drawables, so neither layer field
                // is ever left null after this step.
                if (iconDrawTask.backgroundDrawable == null) {
                    iconDrawTask.backgroundDrawable = new ColorDrawable(0);
                }
                iconDrawTask.backgroundDrawable.setBounds(tmpRect);
                iconDrawTask.foregroundDrawable = adaptive.getForeground();
                if (iconDrawTask.foregroundDrawable == null) {
                    iconDrawTask.foregroundDrawable = new ColorDrawable(0);
                }
                iconDrawTask.foregroundDrawable.setBounds(tmpRect);
                // Drawable preparation runs on this thread. The mask path and config are then
                // handed to a Runnable on the main looper.
                new Handler(Looper.getMainLooper()).post(new androidx.emoji2.text.g_2(iconDrawTask, path, iconPackConfig, 1));
                break;
            case 2:
                File file = (File)this.target;
                File destFile = (File)this.argument;
                // Nothing is copied when either file is null.
                if (file == null || destFile == null) break;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                // A copy failure is only printed, never rethrown. The destination may be left
                // partly written.
                try {
                    inputStream = new FileInputStream(file);
                    outputStream = new FileOutputStream(destFile);
                    FileUtils.copy(inputStream, outputStream);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                finally {
                    FileUtils.closeQuietly(inputStream);
                    FileUtils.closeQuietly(outputStream);
                }
                break;
            case 3:
                FilterUpdater filterUpdater = (FilterUpdater)this.target;
                String filterId = (String)this.argument;
                filterUpdater.getClass();
                FilterSubscription sFilterSubscription;
                // The task skips an empty id, an id with no entry in filterMap, and a subscription
                // already marked running.
                if (StringUtils.isEmpty(filterId) || (sFilterSubscription = FilterUpdater.filterMap.get(filterId)) == null || sFilterSubscription.isRunning()) break;
                FilterSubscription filterSubscription = AdBlockManager.filterRules.get(filterId);
                // The download URL follows the ad-block rule's URL. The map is saved only when
                // they differ, ignoring case.
                if (filterSubscription != null && !filterSubscription.url.equalsIgnoreCase(sFilterSubscription.url)) {
                    sFilterSubscription.url = filterSubscription.url;
                    filterUpdater.saveFilterMap();
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("KEY_FILTER_ID", sFilterSubscription.id);
                    json.put("KEY_DOWNLOAD_URL", sFilterSubscription.url);
                    // The scope is closed when this block exits, including when an exception is
                    // thrown.
                    try (TimedScope timedScope = TimedScope.start("@t0:gUXLSR: download,id:{}", filterId);){
                        androidx.appcompat.widget.i_2 downloadTask = new androidx.appcompat.widget.i_2(filterUpdater.context);
                        AdFilterInstallChecker installChecker = new AdFilterInstallChecker(filterUpdater.context);
                        // The settings screen is notified after each state change: DOWNLOADING,
                        // then INSTALLING, then FAILED on either failure.
                        sFilterSubscription.downloadState = "DOWNLOADING";
                        ADFilterSettingsActivity.notifyFilterUpdated(sFilterSubscription);
                        if (downloadTask.b(json)) {
                            sFilterSubscription.downloadState = "INSTALLING";
                            ADFilterSettingsActivity.notifyFilterUpdated(sFilterSubscription);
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
                // This final notification always runs, so listeners see the outcome of the
                // download attempt.
                ADFilterSettingsActivity.notifyFilterUpdated(sFilterSubscription);
                break;
            case 4:
                NetworkUtils.request((String)this.target, (ResponseCallback)this.argument);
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
                ArrayList cachedActivities = AppHelper.cachedActivities;
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(CandyApplication.appContext, n_2.v((String)message, args), 0).show();
                break;
            case 7:
                fontTarget = (FontLoadTarget)this.target;
                uri = (Uri)this.argument;
                CropActivity cropActivity = fontTarget.outer.activity;
                trimmedPath = uri.getPath();
                cropActivity.getClass();
                // The result starts empty. An empty path or two failed engines leave it as "", and
                // that empty string is still posted back.
                message = "";
                if (!StringUtils.isEmpty(trimmedPath)) {
                    ocrEngines = new ArrayList<OcrEngine>(5);
                    ocrEngines.add(cropActivity.primaryOcrEngine);
                    ocrEngines.add(cropActivity.secondaryOcrEngine);
                    // Shuffling gives the two engines a random order on each run. The first engine
                    // that returns non-empty text wins, and each failure is logged.
                    Collections.shuffle(ocrEngines);
                    for (OcrEngine engine : ocrEngines) {
                        message = engine.recognize(trimmedPath);
                        if (StringUtils.isNotEmpty((String)message)) break;
                        Log.i("candyBrowser", n_2.v("@t0:jAAVIS: fail, ocr url:{}", engine.getUrl()));
                    }
                }
                if (StringUtils.isEmpty((String)message)) {
                    AppHelper.showThrottledResourceToast(R.string.ocr_fail_tip);
                }
                // The OCR result is always posted back, even after the failure toast.
                BaseActivity.post(new BrowserTask(fontTarget, 1, message));
                break;
            case 8: {
                launcher = (Launcher)this.target;
                loadRequest = (LoadRequest)this.argument;
                InstanceTracker<Launcher> tracker = Launcher.instanceTracker;
                launcher.handleLoadRequest(loadRequest);
                break;
            }
            case 9: {
                launcher = (Launcher)this.target;
                links = (List)this.argument;
                InstanceTracker<Launcher> tracker = Launcher.instanceTracker;
                launcher.getClass();
                List<Integer> resIds = new ArrayList<Integer>();
                // The popup items appear in this order: image, PDF, then MHT.
                resIds.add(R.string.html_save_img);
                resIds.add(R.string.html_save_pdf);
                resIds.add(R.string.html_save_mht);
                Integer[] resIdArray = new Integer[resIds.size()];
                resIds.toArray(resIdArray);
                PopupInfo info = new PopupInfo();
                // The popup cannot be dismissed by touching outside it.
                info.dismissOnTouchOutside = Boolean.FALSE;
                info.autoDismiss = true;
                info.animation = PopupAnimation.NoAnimation;
                PageSaveListPopupView pageSaveListPopupView = new PageSaveListPopupView(launcher);
                pageSaveListPopupView.title = "";
                pageSaveListPopupView.itemIds = resIdArray;
                pageSaveListPopupView.iconIds = null;
                pageSaveListPopupView.links = links;
                pageSaveListPopupView.selectListener = null;
                pageSaveListPopupView.popupInfo = info;
                // The popup is stored on the launcher before it is shown. Its select listener is
                // replaced below, so the null set above does not survive.
                launcher.pageSavePopup = pageSaveListPopupView;
                info.callback = new KeyboardHideOnShowListener(launcher);
                pageSaveListPopupView = launcher.pageSavePopup;
                // The listener receives the same links list the popup was given.
                pageSaveListPopupView.selectListener = new PrintOrSaveSelectListener(launcher, links);
                pageSaveListPopupView.show();
                break;
            }
            case 10:
                SearchSuggestWordAttachPopupView.SuggestWordListener suggestWordListener = (SearchSuggestWordAttachPopupView.SuggestWordListener)this.target;
                suggestText = (String)this.argument;
                urls = Launcher.toUrlList(suggestWordListener.outer.searchBox.searchEngines);
                // The search uses the attached search box's current search type and engine URL
                // list.
                Launcher.openSearch(suggestText, suggestWordListener.outer.searchBox.searchType, urls);
                break;
            case 11:
                searchBox = (SearchBoxLayout)this.target;
                suggestions = (List)this.argument;
                PopupFactory popupConfig = searchBox.popupFactory;
                popupConfig.getClass();
                SearchSuggestUrlAttachPopupView suggestUrlAttachPopupView = new SearchSuggestUrlAttachPopupView<>(popupConfig.context);
                // Clearing first ensures the popup holds exactly the suggestions passed in, with
                // no entries left from before.
                suggestUrlAttachPopupView.suggestions.clear();
                suggestUrlAttachPopupView.suggestions.addAll(suggestions);
                suggestUrlAttachPopupView.popupInfo = popupConfig.popupInfo;
                suggestUrlAttachPopupView.searchBox = searchBox;
                // The popup is stored on the search box before show() is called.
                searchBox.suggestPopup = suggestUrlAttachPopupView;
                suggestUrlAttachPopupView.show();
                break;
            case 12:
                selladorSettingsActivity = (SelladorSettingsActivity)this.target;
                script = (ScriptInfo)this.argument;
                ScriptAdapter scriptAdapter = SelladorSettingsActivity.adapter;
                selladorSettingsActivity.applyScript(script);
                break;
            case 13: {
                wallpaperView = (Live2dWallpaperView)this.target;
                modelName = (String)this.argument;
                int count = Live2dWallpaperView.instanceCount;
                wallpaperView.getClass();
                // Failures while restoring the model transform are swallowed, so a bad model name
                // does not propagate from the task.
                try {
                    wallpaperView.renderer.restoreTransformForModelDirName(modelName);
                }
                catch (Throwable throwable) {}
                break;
            }
            default: {
                wallpaperView = (Live2dWallpaperView)this.target;
                latch = (CountDownLatch)this.argument;
                int count = Live2dWallpaperView.instanceCount;
                wallpaperView.getClass();
                // Errors from onPause are swallowed so that the latch is always counted down. A
                // thread waiting on it is released even when pausing fails.
                try {
                    wallpaperView.surfaceView.onPause();
                }
                catch (Throwable throwable) {}
                latch.countDown();
            }
        }
        return;
    }
}
