package app.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * Timing of the screen's frames.
 */
public final class InterpolatorHelper {

    /**
     * The length of one frame of the display in ms, e.g. 16.7 at 60 Hz.
     */
    public static float getFrameFactor(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float rate = display.getRefreshRate();
        return 1000f / (rate > 0 ? rate : 60f);
    }
}
