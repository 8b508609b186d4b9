/*
 * Maps stream elements in one of four ways, chosen by kind, using the stored argument as context.
 */
package app.launcher2;

import android.appwidget.AppWidgetManager;
import android.graphics.Rect;
import android.os.UserHandle;

import com.alvaza.browser.launcher3.folder.Folder;

import deepshortcuts.ShortcutKey;
import iteminfo.AppInfoSet;
import iteminfo.IconPackConfig;
import utils.ComponentUserKey;

import java.util.HashMap;
import java.util.function.Function;

public final class MultiFunction implements Function {

    public final Object arg;
    public final int kind;
    public MultiFunction(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                // Turns a shortcut id string into a ShortcutKey with the owning task's package and
                // user; ShortcutUpdateTask uses this for the ids it could not find.
                ShortcutUpdateTask task = (ShortcutUpdateTask) arg;
                String packageName = (String) obj;
                return new ShortcutKey(task.packageName, task.user, packageName);
            case 1:
                HashMap<ComponentUserKey, WidgetItem> map = (HashMap) arg;
                IconPackConfig source = (IconPackConfig) obj;
                // Looks up the widget for a source's component and user, returning null when the
                // map has no entry.
                return map.get(new ComponentUserKey(source.getComponent(), source.user));
            case 2:
                AppWidgetManager widgetManager = (AppWidgetManager) arg;
                UserHandle profile = (UserHandle) obj;
                // Returns a stream of the providers installed for one profile, suitable for
                // flatMap over several users.
                return widgetManager.getInstalledProvidersForProfile(profile).stream();
            default:
                com.alvaza.browser.launcher3.folder.Folder folder =  (com.alvaza.browser.launcher3.folder.Folder) arg;
                AppInfoSet item = (AppInfoSet) obj;
                Rect rect = com.alvaza.browser.launcher3.folder.Folder.tempRect;
                // Searches the folder content for the first match of an ActivityHolder built for
                // this item.
                return folder.content.findItem(new ActivityHolder(7, item));
        }
    }
}
