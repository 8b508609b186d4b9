/*
 * Maps each WidgetItem to the key object held in a shared cache, creating that object on first use
 * so later lookups of the same key reuse it.
 */
package app.launcher2;

import java.util.function.Function;

public final class WidgetKeyFunction implements Function {

    public final SearchWidgetManager mapper;
    public final SearchWidgetManager.WidgetKeyCache key;
    public WidgetKeyFunction(SearchWidgetManager launcher, SearchWidgetManager.WidgetKeyCache guiManager) {
        this.mapper = launcher;
        this.key = guiManager;
    }

    public final Object apply(Object obj) {
        SearchWidgetManager.WidgetKeyCache cache = key;
        WidgetItem src = (WidgetItem) obj;
        return cache.getOrCreate(SearchWidgetManager.makeKey(src));
    }
}
