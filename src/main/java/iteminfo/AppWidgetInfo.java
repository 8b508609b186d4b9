package iteminfo;

/**
 * An app widget on the home screen: one of the browser's own search boxes, named by the class
 * name of its provider (SearchWidgetManager); its widget id keys the box's engine choices.
 */
public class AppWidgetInfo extends IconPackConfig {
    public int appWidgetId;
    public String className;

    public AppWidgetInfo() {
        itemType = ITEM_TYPE_APPWIDGET;
    }
}
