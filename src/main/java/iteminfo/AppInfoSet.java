package iteminfo;

import android.content.Intent;

/**
 * A shortcut on the home screen: a web page (url) opened in a tab, or an installed app (intent)
 * that is launched. icon is the resource name of a web shortcut's icon, null for the default one.
 */
public class AppInfoSet extends IconPackConfig {
    public String url;
    public Intent intent;
    public String icon;

    public AppInfoSet() {
        itemType = ITEM_TYPE_SHORTCUT;
    }
}
