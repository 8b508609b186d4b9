/*
 * Thin wrappers over AppOpsManager: get the service from a context, check an operation for a uid
 * and package, and read the context's op package name.
 */
package app.launcher;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * App-op checks for a uid and package (API 29 and later).
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static AppOpsManager getAppOps(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static int checkOp(AppOpsManager manager, String op, int uid, String packageName) {
        // The no-throw form returns a mode such as MODE_ERRORED instead of throwing
        // SecurityException.
        return manager.checkOpNoThrow(op, uid, packageName);
    }

    public static String opPackageName(Context context) {
        return context.getOpPackageName();
    }
}
