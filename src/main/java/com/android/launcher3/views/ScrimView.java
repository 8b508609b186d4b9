package com.android.launcher3.views;

import android.content.Context;
import android.view.View;

/**
 * The scrim behind the all-apps panel; the panel that draws through it is its drawing controller.
 */
public class ScrimView extends View {

    /**
     * A view that draws through the scrim.
     */
    public interface DrawingController {
    }

    public DrawingController drawingController;

    public ScrimView(Context context) {
        super(context);
    }

    public void setDrawingController(DrawingController controller) {
        if (drawingController != controller) {
            drawingController = controller;
            invalidate();
        }
    }
}
