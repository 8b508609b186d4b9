/*
 * Orders apps by label, then component name, then user.
 */
package app.allapps.menu;

import android.os.UserHandle;

import com.android.launcher3.BaseLauncherActivity;

import java.util.Comparator;

import app.launcher.model.AppInfo;
import app.launcher.pm.UserCache;
import app.launcher.util.LabelComparator;

public final class AppInfoComparator implements Comparator {
    public final UserHandle myUser;
    public final LabelComparator collator;
    public final UserCache userCache;

    public AppInfoComparator(BaseLauncherActivity item) {
        UserCache repository = UserCache.INSTANCE.get(item);
        this.userCache = repository;
        this.myUser = android.os.Process.myUserHandle();
        this.collator = new LabelComparator();
    }

    /**
     * Labels are compared as strings with LabelComparator, and equal labels fall back to the
     * component name. If that also ties, the result is -1 whenever the first app belongs to this
     * process's user; otherwise the two users' serial numbers from UserCache decide.
     */
    @Override
    public final int compare(Object obj, Object obj2) {
        int compare;
        AppInfo appInfo1 = (AppInfo) obj;
        AppInfo appInfo2 = (AppInfo) obj2;
        int title = this.collator.compare(appInfo1.title.toString(), appInfo2.title.toString());
        if (title == 0) {
            title = appInfo1.componentName.compareTo(appInfo2.componentName);
            if (title == 0) {
                if (this.myUser.equals(appInfo1.user)) {
                    compare = -1;
                } else {
                    title = Long.valueOf(this.userCache.getSerialNumberForUser(appInfo1.user)).compareTo(Long.valueOf(this.userCache.getSerialNumberForUser(appInfo2.user)));
                    compare = title;
                }
                return compare;
            }
        }
        return title;
    }
}
