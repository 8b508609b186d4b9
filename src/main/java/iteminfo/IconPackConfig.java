package iteminfo;

/**
 * An item on the home screen: the container holding it (the desktop, -100, the hotseat, -101, or
 * the id of its folder), its screen, its cell and span, and its rank inside a folder (order).
 */
public class IconPackConfig {
    public static final int ITEM_TYPE_APP = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_APPWIDGET = 4;

    public int id = -1;
    public int itemType;
    public long container = -100;
    public int screenId = -1;
    public int cellX;
    public int cellY;
    public int spanX = 1;
    public int spanY = 1;
    public int order;
    public String title;
}
