/*
 * Compares two objects in one of three ways, chosen by kind. Kind 0 orders icon pack configs by
 * their order field, and kind 2 compares strings ignoring case. Kind 1 and any other kind compare
 * dance items through Live2dMainActivity.compareGroups.
 */
package app.launcher2;

import com.alvaza.browser.live2d.Live2dMainActivity;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    final public int kind;
    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                iteminfo.IconPackConfig iconPackConfig = (iteminfo.IconPackConfig) obj;
                iteminfo.IconPackConfig iconPackConfig2 = (iteminfo.IconPackConfig) obj2;
                // Integer.compare avoids the overflow that subtracting two orders could give.
                return Integer.compare(iconPackConfig.order, iconPackConfig2.order);
            }
            case 2:
                return ((String) obj).compareToIgnoreCase((String) obj2);
            default:
                return Live2dMainActivity.compareGroups((app.files.DanceGroupStore.DanceItem) obj, (app.files.DanceGroupStore.DanceItem) obj2);
        }
    }
}
