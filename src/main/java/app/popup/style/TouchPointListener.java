/*
 * Stores the raw screen point of each touch-down in the factory's shared options, where popups
 * built by that factory can read it. It never consumes the event.
 */
package app.popup.style;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class TouchPointListener implements View.OnTouchListener {
    public final PopupConfig.PopupFactory factory;
    public TouchPointListener(PopupConfig.PopupFactory popupFactory) {
        this.factory = popupFactory;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            factory.options.touchPoint = new PointF(event.getRawX(), event.getRawY());
        }
        return false;
    }
}
