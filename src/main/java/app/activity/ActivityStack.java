/*
 * Holds a static list of live activities, which the activities add and remove in their own
 * lifecycle methods. Code can use it to finish one activity class by name, or to finish every
 * activity and then end the process with System.exit.
 */
package app.activity;

import android.app.Activity;

import app.files.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityStack {
    public static ArrayList activities = new ArrayList();

    public static void finishByClassName(String s2) {
        if (StringUtils.isEmpty(s2)) {
            return;
        }
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity)iterator.next();
            // Matching ignores case and uses getLocalClassName. Removal goes through the iterator,
            // so the loop does not hit a ConcurrentModificationException.
            if (activity == null || activity.isFinishing() || !activity.getLocalClassName().equalsIgnoreCase(s2)) continue;
            activity.finishAndRemoveTask();
            iterator.remove();
        }
    }

    public static void finishAll() {
        for (Activity activity : (ArrayList<Activity>) activities) {
            if (activity.isFinishing()) continue;
            activity.finishAndRemoveTask();
        }
        ActivityStack.activities.clear();
        System.exit((int)0);
    }
}
