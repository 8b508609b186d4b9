package iteminfo;

/**
 * An item on the home screen: the container holding it (the desktop, -100, or the hotseat,
 * -101), its screen and its cell.
 */
public class IconPackConfig {
    public long container = -100;
    public int screenId = -1;
    public int cellX;
    public int cellY;
}
