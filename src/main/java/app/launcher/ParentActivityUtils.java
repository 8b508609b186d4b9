/*
 * Finds the parent activity used for Up navigation. The source is the manifest's
 * parentActivityName or, failing that, the android.support.PARENT_ACTIVITY meta-data entry.
 * getParentActivityIntent asks the platform first and reads the manifest only when the platform
 * returns null. Both intent builders then look up the parent's own parent. A parent that declares
 * none gets a main-launch intent, and otherwise a plain component intent is built. PackageManager
 * failures inside getParentActivityName are rethrown unchecked, so callers see
 * NameNotFoundException without a declared throws clause.
 */
package app.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

public final class ParentActivityUtils {
    public static Intent getParentActivityIntent(Activity activity) {
        Intent parentIntent = ActivityNavCompat.getParentActivityIntent(activity);
        if (parentIntent != null) {
            return parentIntent;
        }
        try {
            // getParentActivityName rethrows NameNotFoundException unchecked; this makes the catch below legal
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // A failure on the activity's own lookup reaches the outer catch and becomes
            // IllegalArgumentException. A missing parent entry simply yields null.
            String parentName = getParentActivityName(activity, activity.getComponentName());
            if (parentName == null) {
                return null;
            }
            // The parent name is resolved within the activity's own package.
            ComponentName componentName = new ComponentName(activity, parentName);
            try {
                if (false) {
                    throw (PackageManager.NameNotFoundException) null;
                }
                // A NameNotFoundException here means the named parent could not be found. It is
                // logged and treated as having no parent, not as an error.
                return getParentActivityName(activity, componentName) == null ? Intent.makeMainActivity(componentName) : new Intent().setComponent(componentName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Same decision as the fallback path, but for any component, with the parent placed in that
     * component's package. Nothing is caught here, so lookup failures escape unchecked.
     */
    public static Intent getParentIntent(Context context, ComponentName componentName) {
        String parentName = getParentActivityName(context, componentName);
        if (parentName == null) {
            return null;
        }
        ComponentName parentComponent = new ComponentName(componentName.getPackageName(), parentName);
        return getParentActivityName(context, parentComponent) == null ? Intent.makeMainActivity(parentComponent) : new Intent().setComponent(parentComponent);
    }

    public static String getParentActivityName(Context context, ComponentName componentName) {
        try {
            // The PackageManager flag set passed to getActivityInfo differs between devices below
            // and at or above Android Q.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 269222528 : 787072;
            android.content.pm.PackageManager packageManager = context.getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, flags);
            // The manifest attribute wins, and the meta-data entry is consulted only when the
            // attribute is absent.
            String str = activityInfo.parentActivityName;
            if (str != null) {
                return str;
            }
            BaseBundle metaData = activityInfo.metaData;
            if (metaData == null) {
                return null;
            }
            String string = metaData.getString("android.support.PARENT_ACTIVITY");
            if (string == null) {
                return null;
            }
            // A name starting with '.' is relative and gets the context's package prefixed. For
            // example ".MainActivity" in package "com.example.app" becomes
            // "com.example.app.MainActivity".
            if (string.charAt(0) != '.') {
                return string;
            }
            return context.getPackageName() + string;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Thin pass-throughs to the Activity methods for Up navigation.
     */
    public static final class ActivityNavCompat {
        public static Intent getParentActivityIntent(Activity activity) {
            return activity.getParentActivityIntent();
        }

        public static boolean navigateUpTo(Activity activity, Intent intent) {
            return activity.navigateUpTo(intent);
        }

        public static boolean shouldUpRecreateTask(Activity activity, Intent intent) {
            return activity.shouldUpRecreateTask(intent);
        }
    }
}
