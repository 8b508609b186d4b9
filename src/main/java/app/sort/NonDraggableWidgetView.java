package app.sort;

import android.content.Context;

/**
 * Widget view that reports itself as not draggable.
 */
public final class NonDraggableWidgetView extends LauncherWidgetView {

    public NonDraggableWidgetView(Context context) {
        super(context);
    }

    /**
     * Always returns false, so this view reports itself as not draggable.
     */
    @Override
    public final boolean isDraggable() {
        return false;
    }
}
