/*
 * Sets up process-wide state when the app starts. attachBaseContext rebuilds the base context
 * around the first configured locale and also makes that locale the JVM default. onCreate then
 * publishes static references to the application, creates a one-count latch, installs default
 * preference files once, and starts background work. It also initialises the Aria download engine
 * and opens the bookmark database. The preference, Aria and database steps catch their own
 * exceptions, so a failure there does not stop the steps after it.
 */
package com.alvaza.browser;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import androidx.activity.k_2;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.r0_2;

import app.files.TimedScope;
import app.files.ThreadUtils;

import com.android.launcher3.LauncherFlags;
import com.arialyy.aria.core.Aria;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.bookmark.data.DatabaseProvider;

import app.launcher2.LauncherActionTask;

public class CandyApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static CandyApplication instance;
    /**
     * Replaced with a fresh latch of count 1 on every onCreate.
     */
    public static CountDownLatch initLatch;
    @Override
    public final void attachBaseContext(Context base) {
        Configuration config = base.getResources().getConfiguration();
        // Index 0 is the highest-priority locale in the user's list; setting it as default makes
        // Locale.getDefault-based formatting follow it too.
        Locale locale = config.getLocales().get(0);
        Locale.setDefault(locale);
        locale.getLanguage();
        locale.getCountry();
        locale.getDisplayName();

        config.setLocale(locale);
        // createConfigurationContext returns a new context carrying this configuration; handing it
        // to super makes application resources resolve in that locale.
        Context context = base.createConfigurationContext(config);
        locale.getLanguage();
        super.attachBaseContext(context);
    }
    @Override
    public final void onCreate() {
        try (TimedScope scope = TimedScope.start("@t0:hJGNGl: CandyApplicationonCreate0")) {
            super.onCreate();
            appContext = getApplicationContext();
            instance = this;
            initLatch = new CountDownLatch(1);
            try {
                SharedPreferences flags = LauncherFlags.getPrefs();
                // The flag is written only after a fully successful install, so the copy is
                // attempted on every launch until it succeeds once.
                if (!flags.getBoolean("default_prefs_files_installed", false)) {
                    boolean liveOk = LauncherFlags.installPrefsFile(this, "live2d/live2d.prefs.xml", "live2d.prefs");
                    boolean mmdOk = LauncherFlags.installPrefsFile(this, "mmd/mmd.prefs.xml", "mmd.prefs");
                    // Both installs have already run before this test; if either returns false the
                    // flag stays unset and both are retried next launch.
                    if (liveOk & mmdOk) {
                        flags.edit().putBoolean("default_prefs_files_installed", true).apply();
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps a failed copy from aborting the rest of application
                // startup.
                Log.e("CandyApplication", "installDefaultPrefsFilesOnce failed", t);
            }
            try (TimedScope s = TimedScope.start("@t0:EJAJSy: CandyApplicationonCreate2")) {
                ThreadUtils.runInBackground(new k_2(8, this));
            }
            try (TimedScope s = TimedScope.start("@t0:fJMPco: CandyApplicationonCreate3")) {
                // The engine is initialised before the application registers itself with its
                // download event dispatch.
                Aria.init(instance);
                Aria.download(instance).register();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try (TimedScope s = TimedScope.start("@t0:cukvkF: CandyApplicationonCreate1")) {
                try {
                    // On failure the exception is only printed and the static database field keeps
                    // whatever value it had before.
                    DatabaseProvider.database = DatabaseProvider.getDatabase(new LauncherActionTask(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Lets AppCompat inflate vector drawables referenced from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            ThreadUtils.runInBackground(new r0_2(12, this));
        }
    }
}
