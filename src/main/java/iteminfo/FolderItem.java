package iteminfo;

import java.util.ArrayList;

/**
 * A folder on the home screen and the shortcuts in it, in the order of their rank.
 */
public class FolderItem extends IconPackConfig {
    public final ArrayList<AppInfoSet> contents = new ArrayList<>();

    public FolderItem() {
        itemType = ITEM_TYPE_FOLDER;
    }
}
