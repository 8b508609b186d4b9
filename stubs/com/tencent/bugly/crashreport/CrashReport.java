// Stand-in for Tencent Bugly's CrashReport (crash reporting SDK, not served): reports uncaught crashes to the log only.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {

    public static class UserStrategy {
        public final Context context;
        public CrashHandleCallback callback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public synchronized void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        /**
         * Returns extra key/value pairs for the report, or null.
         */
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    /**
     * Installs a handler for uncaught exceptions that logs each crash with the callback's extras
     * and then hands it on to the handler that was installed before.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Map<String, String> extras = null;
            if (strategy != null && strategy.callback != null) {
                extras = strategy.callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH,
                        e.getClass().getName(), e.getMessage(), Log.getStackTraceString(e));
            }
            Log.e("CrashReport", appId + ": crash in thread " + thread.getName() + (extras == null ? "" : " " + extras), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
