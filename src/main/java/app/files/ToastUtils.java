/*
 * Gathers launcher-side helpers: clipboard copying, toasts posted to the main thread, lookup and
 * launch of activities that accept ACTION_PROCESS_TEXT, screen size and vibration. The throttled
 * toast paths share lastToastTime and lastToastText, so an identical text within two seconds is
 * dropped no matter which of them sent it. queryTextActivities is the hub for the activity
 * lookups: it asks the PackageManager for exported plain-text handlers, keeps the list in static
 * fields for three minutes, and feeds findActivityByPackage and getNonBrowserActivities. The send
 * methods turn a package and class name into an explicit ACTION_PROCESS_TEXT intent started from
 * Launcher.instance.
 */
package app.files;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Display;
import android.view.WindowManager;

import androidx.activity.b_2;
import androidx.activity.n_2;

import app.core.TaskRunner;

import app.text.StringFormatter;

import browser.trial.UserStatus;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ToastUtils {

    /**
     * Last list built from a PackageManager query; queryTextActivities reuses it while it is
     * younger than cacheDurationMs, even when a refresh is requested.
     */
    public static ArrayList<ActivityInfo> textActivities = new ArrayList<>();
    /**
     * Wall-clock time in milliseconds of the last completed query; the age check in
     * queryTextActivities is measured from it.
     */
    public static long lastQueryTime = 0;
    /**
     * 180 * 1000 = 180000 ms, so a query result counts as fresh for three minutes.
     */
    public final static Long cacheDurationMs = 180 * 1000L; // 缓存时间

    /**
     * The list queryTextActivities last handed out; once assigned it always refers to the same
     * object as textActivities, so callers share one mutable list and must not modify it.
     */
    public static ArrayList cachedActivities;

    static {
        // 编译结果未被使用
        Pattern.compile("[\\s\\p{Punct}]+");
    }

    /**
     * Matches a run of one or more ASCII punctuation characters.
     */
    public static Pattern punctuationPattern = Pattern.compile("[\\p{Punct}]+");

    /**
     * Does nothing when there is no application context, the text is empty or the clipboard
     * service is unavailable; otherwise the text replaces the primary clip and a confirmation
     * toast is shown without throttling.
     */
    public static void copyToClipboard(String text) {
        if (CandyApplication.appContext == null) {
            return;
        }
        if (StringUtils.isEmpty(text)) {
            return;
        }

        // 获取剪贴板服务
        ClipboardManager clipboard =
                (ClipboardManager) CandyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard == null) {
            return;
        }
        // 创建一个剪贴板数据项
        ClipData clip = ClipData.newPlainText("Label", text);
        // 将数据项设置到剪贴板
        clipboard.setPrimaryClip(clip);

        // 提示用户复制成功
        ToastUtils.showToast(CandyApplication.appContext.getString(R.string.data_copy_tip));
    }

    public static long lastToastTime = 0;
    public static String lastToastText = "";

    /**
     * Formats the string resource with params through n_2.v, then applies the two-second same-text
     * filter of showThrottledToast.
     */
    public static void showThrottledResourceToast(int resId, Object... params) {
        if (CandyApplication.appContext == null) {
            return;
        }
        var text = n_2.v(CandyApplication.appContext.getString(resId), params);
        showThrottledToast(text);
    }

    /**
     * Same formatting as showThrottledResourceToast, but routed through showThrottledMessage,
     * which posts a b_2 task instead of a UiTask.
     */
    public static void showDebouncedToastResAlt(int resId, Object... params) {
        if (CandyApplication.appContext == null) {
            return;
        }
        var text = n_2.v(CandyApplication.appContext.getString(resId), params);
        showThrottledMessage(text);
    }

    public static void showThrottledMessage(String text) {
        if (CandyApplication.appContext == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // lastToastTime and lastToastText are shared with showThrottledToast, so a text shown by
        // either method blocks the same text in both. Example: "Saved" shown at t=1000 ms, then
        // "SAVED" at t=2500 is dropped (1500 ≤ 2000 and the case-insensitive match holds), while
        // "Saved" at t=3100 is shown.
        if (now - lastToastTime <= 2000 && lastToastText.equalsIgnoreCase(text)) {
            return;
        }
        // The time and text change only when a toast is actually posted, so the window counts from
        // the last display, not the last attempt; that is why t=3100 above passes although a call
        // came at 2500.
        lastToastTime = now;
        lastToastText = text;

        var runnable=new b_2(15, text);
        ThreadUtils.runOnMainThread(runnable);
    }

    /**
     * 节流，如果间隔不超过2000毫秒，且显示内容和上次相同，则不提示
     */
    public static void showThrottledToast(String text) {
        if (CandyApplication.appContext == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // A different text is always shown, even within two seconds, and becomes the new
        // comparison text.
        if (now - lastToastTime <= 2000 && lastToastText.equalsIgnoreCase(text)) {
            return;
        }

        lastToastTime = now;
        lastToastText = text;
        var runnable=new UiTask(text, 0);
        ThreadUtils.runOnMainThread(runnable);
    }

    /* A long toast, shown unthrottled. */
    public static void showWarningToast(String text) {
        if (CandyApplication.appContext == null) {
            return;
        }
        // Skips the throttle and leaves lastToastTime and lastToastText unchanged, so it is
        // neither suppressed by nor suppresses the throttled methods.
        ThreadUtils.runOnMainThread(new UiTask(text, 0));
    }

    public static void showResourceToast(int resId, Object... params) {
        if (CandyApplication.appContext == null) {
            return;
        }

        // Unthrottled: the resource string is formatted with params through n_2.v and handed to
        // showToast with no further params.
        String text = CandyApplication.appContext.getString(resId);
        text = n_2.v(text, params);

        showToast(text);
    }

    public static void showToast(String text, Object... params) {
        if (CandyApplication.appContext == null) {
            return;
        }

        // Text and params go unformatted into a TaskRunner posted to the main thread; no
        // throttling or shared state is involved.
        var runnable=new TaskRunner(text, 6, params);
        ThreadUtils.runOnMainThread(runnable);
    }

    /**
     * Asks LauncherApps for the package's launcher activities under the current user and returns
     * the first one when n_2.I accepts the list. An empty name, a missing context or service, a
     * rejected list, or any exception from the lookup all yield null.
     */
    public static LauncherActivityInfo resolveLauncherActivity(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        if (CandyApplication.appContext != null) {
            try {
                LauncherApps launcherApps =
                        (LauncherApps) CandyApplication.appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);

                if (launcherApps == null) {
                    return null;
                }

                List<LauncherActivityInfo> apps =
                        launcherApps.getActivityList(packageName, Process.myUserHandle());

                if (n_2.I(apps)) {
                    return apps.get(0);
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    public static LauncherActivityInfo findLauncherActivity(String packageName,
                                                            List<LauncherActivityInfo> cachedActivities) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        if (n_2.I(cachedActivities)) {
            // Matching is by substring of the package name, so "chrome" matches
            // "com.android.chrome"; the first hit in list order wins.
            for (LauncherActivityInfo one : cachedActivities) {
                ComponentName name = one.getComponentName();
                String onePackage = name.getPackageName();
                if (onePackage.contains(packageName)) {
                    return one;
                }
            }

            // When n_2.I accepts the cached list but it has no match, null is returned without a
            // live lookup; resolveLauncherActivity runs only when the cached list is rejected.
            return null;
        } else {
            return resolveLauncherActivity(packageName);
        }
    }

    /**
     * Searches the cached text-processing activities first and forces a refresh only when that
     * finds nothing. Entries with an empty packageName are dropped before matching, and a match is
     * any entry whose package contains packageName, so packageName must not be null.
     */
    public static ActivityInfo findActivityByPackage(String packageName) {
        List<ActivityInfo> activities = queryTextActivities(false);
        activities = activities.stream()
                .filter(e -> StringUtils.isNotEmpty(e.packageName))
                .collect(Collectors.toList());

        for (ActivityInfo one : activities) {
            if (one.packageName.contains(packageName)) {
                return one;
            }
        }

        // Second pass with refresh=true; when n_2.I accepts the stored list and it is under three
        // minutes old, this returns that same list, so the pass finds something new only once the
        // cache has aged out.
        activities = queryTextActivities(true);
        activities = activities.stream()
                .filter(e -> StringUtils.isNotEmpty(e.packageName))
                .collect(Collectors.toList());

        for (ActivityInfo one : activities) {
            if (one.packageName.contains(packageName)) {
                return one;
            }
        }

        return null;
    }

    /**
     * Gate order matters: setup must be confirmed, and an inactive user for whom
     * UserStatus.isRecentlyChecked(420) holds gets an empty immutable list. Without refresh, the
     * previous result is returned as soon as n_2.I accepts it; with refresh, a list younger than
     * cacheDurationMs is still reused, and only otherwise is the PackageManager queried.
     */
    public static List<ActivityInfo> queryTextActivities(boolean refresh) {
        if (!UserStatus.isSetupConfirmed()) {
            return Collections.emptyList();
        }

        if (!UserStatus.isActive() && UserStatus.isRecentlyChecked(420)) {
            return Collections.emptyList();
        }

        if (n_2.I(cachedActivities) && !refresh) {
            return cachedActivities;
        }

        if (!UserStatus.isSetupConfirmed()) {
            cachedActivities = textActivities;
            return cachedActivities;
        }
        if (n_2.I(textActivities)) {
            // Example: a query at t=0 followed by a refresh at t=60 s reuses the old list (60000 <
            // 180000); a refresh at t=200 s queries again.
            long now = System.currentTimeMillis();
            if (now - lastQueryTime < cacheDurationMs) {
                // 缓存未过期
                cachedActivities = textActivities;
                return cachedActivities;
            }
        }

        if (StringUtils.isEmpty(Intent.ACTION_PROCESS_TEXT)) {
            cachedActivities = textActivities;
            return cachedActivities;
        }

        ArrayList<ActivityInfo> list = new ArrayList<>();

        // TimedScope wraps the query in try-with-resources, so it is closed when the loop ends or
        // the query throws; if it throws, the old cache and lastQueryTime stay as they were.
        try (var process = TimedScope.start("@t0:ifClYS: getActivityListByAction action:{}",
                Intent.ACTION_PROCESS_TEXT)) {

            Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT);
            // The plain-text MIME type limits results to activities whose filters accept
            // text/plain, the type the send methods later use.
            intent.setType("text/plain");
            PackageManager pm = CandyApplication.appContext.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                    PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo info : activities) {
                ActivityInfo activityInfo = info.activityInfo;
                // 检查组件是否是公开的
                if (activityInfo.exported) {
                    // Only exported activities are kept, because the send methods start them from
                    // this app with an explicit intent, which a non-exported activity of another
                    // app refuses.
                    list.add(activityInfo);
                }
            }
        }

        // The new list replaces the cache and its timestamp is reset, so calls in the next three
        // minutes, refreshing or not, reuse it.
        textActivities = list;
        lastQueryTime = System.currentTimeMillis();
        cachedActivities = textActivities;
        return cachedActivities;
    }

    public static void launchApp(ActivityInfo item) {
        if (item == null) {
            return;
        }

        String packageName = item.packageName;

        if (StringUtils.isEmpty(packageName)) {
            return;
        }

        PackageManager packageManager = Launcher.context.getPackageManager();

        // Launches the package's default launcher entry, not the given activity itself; a package
        // without one yields a null intent and nothing happens.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // 确保以新的任务栈启动应用
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Android requires NEW_TASK when the starting context is not an Activity.
            Launcher.context.startActivity(intent);
        }
    }

    /**
     * Returns the first non-empty entry read from the clipboard, or an empty string when there is
     * none; the text is returned as is, without checking that it names a package.
     */
    public static String getFirstValidPackageName() {
        java.util.Collection<String> array = ClipboardTexts.readClipboard();

        String packageName = "";

        for (String text : array) {
            if (StringUtils.isNotEmpty(text)) {
                packageName = text;
                break;
            }
        }

        return packageName;
    }

    public static void sendTextToComponent(String text, String packageName,
                                           String componentName) {
        // Any empty argument ends the call before an intent is built.
        if (StringUtils.isEmpty(packageName)) {
            return;
        }

        if (StringUtils.isEmpty(componentName)) {
            return;
        }

        if (StringUtils.isEmpty(text)) {
            return;
        }

        // 创建显式Intent
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT);

        // A class name starting with "." is relative to its package, so it is combined with
        // packageName through StringFormatter.format before the ComponentName is built.
        if (componentName.startsWith(".")) {
            componentName = StringFormatter.format(packageName, componentName);
        }

        ComponentName component = new ComponentName(packageName, componentName);

        // 设置Intent的组件、数据类型和传递文本的extra
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        // A missing or refusing target is swallowed without any log, unlike in sendTextToActivity.
        try {
            intent.setComponent(component);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
            // EXTRA_PROCESS_TEXT carries the text, and READONLY=true tells the target it cannot
            // hand modified text back.
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
            Launcher.instance.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same intent as sendTextToComponent, but package and class come from the
     * ActivityInfo and a failed start prints its stack trace; activityInfo.name must be non-null,
     * since startsWith is called on it.
     */
    public static void sendTextToActivity(String text, ActivityInfo activityInfo) {
        if (activityInfo == null) {
            return;
        }

        if (StringUtils.isEmpty(text)) {
            return;
        }

        String packageName = activityInfo.packageName; // Package Name
        String componentName = activityInfo.name;

        // 创建显式Intent
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT);

        if (componentName.startsWith(".")) {
            componentName = StringFormatter.format(packageName, componentName);
        }

        ComponentName component = new ComponentName(packageName, componentName);

        // 设置Intent的组件、数据类型和传递文本的extra
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setComponent(component);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
            Launcher.instance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the default display's width in pixels from Display.getWidth(); Launcher.instance
     * must be set.
     */
    public static int getScreenWidth() {
        WindowManager windowManager = Launcher.instance.getWindowManager();

        Display display = windowManager.getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);

        return display.getWidth();
    }

    /**
     * Height counterpart of getScreenWidth, read from Display.getHeight().
     */
    public static int getScreenHeight() {
        WindowManager windowManager = Launcher.instance.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return display.getHeight();
    }

    /**
     * Filters the cached text-processing activities, dropping any that look like a browser: the
     * lowercased activity label, app label or package contains "browser" or the localized
     * browser_tag, or the activity label contains "via". Example: package com.example.browser is
     * dropped, and so is an activity labeled "Share via Notes", since "share via notes" contains
     * "via".
     */
    public static ArrayList<ActivityInfo> getNonBrowserActivities() {
        List<ActivityInfo> textActivities = queryTextActivities(false);
        var ret = new ArrayList<ActivityInfo>();
        for (var one : textActivities) {
            String actName = one.loadLabel(Launcher.instance.getPackageManager()).toString().toLowerCase();

            String appName =
                    one.applicationInfo.loadLabel(Launcher.instance.getPackageManager()).toString().toLowerCase();

            String packageName = one.applicationInfo.packageName;

            // 多语言支持
            String browserTag = Launcher.instance.getString(R.string.browser_tag);

            if (actName.contains("browser")
                    || appName.contains("browser")
                    || packageName.contains("browser")
                    || actName.contains("via")
                    || actName.contains(browserTag)
                    || appName.contains(browserTag)
                    || packageName.contains(browserTag)
            ) {
                // Is a Browser
                continue;
            }

            ret.add(one);
        }

        return ret;
    }

    /**
     * One-shot vibration of ms milliseconds at the device's default strength;
     * VibrationEffect.createOneShot rejects values of zero or less with an
     * IllegalArgumentException.
     */
    public static void vibrate2(int ms) {
        Vibrator vibrator = (Vibrator) Launcher.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
