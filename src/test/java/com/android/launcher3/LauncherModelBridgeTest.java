/*
 * Checks, under Robolectric's simulated Android framework, that LauncherModelBridge finds launcher
 * activities through the package manager, sorts them and hands them to its registered callbacks
 * only once the main looper runs. The captured list stays empty until the looper is idled, which
 * separates the load itself from the posted delivery.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LauncherModelBridgeTest {

    /**
     * Builds the smallest ResolveInfo the test needs: a fixed label and an activity named pkg +
     * ".Main", whose package is set on both the activity and its application info.
     */
    private static ResolveInfo app(String label, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    @Test
    public void loadsLauncherAppsByLabelAndHandsThemToCallbacksOnMainThread() {
        Application context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Zebra is registered before Apple, so the expected a.app, z.app order can only come from
        // sorting, not from insertion order.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, app("Zebra", "z.app"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, app("Apple", "a.app"));
        LauncherModelBridge model = new LauncherModelBridge(context);
        List<String> bound = new ArrayList<>();
        model.callbacks.add(apps -> {
            for (ResolveInfo info : apps) {
                if (info.activityInfo.packageName.endsWith(".app")) {
                    bound.add(info.activityInfo.packageName);
                }
            }
        });

        model.loadApps();
        assertTrue(model.modelLoaded);
        assertEquals(null, model.loaderTask);
        assertTrue("callbacks are told on the main thread, after the load", bound.isEmpty());
        // Runs the tasks queued on the main looper; the callback is expected to fire only here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a.app", "z.app"), bound);
    }
}
