package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The home screen's app-wide state: the application context (a), the grid profile it lays out
 * with (f) and the size of the display (B).
 */
public class l0_2 {
    private static l0_2 instance;

    public Context a;
    public InvariantDeviceProfile f;
    public final Point B = new Point();

    public static synchronized l0_2 b(Context context) {
        if (instance == null) {
            instance = new l0_2();
        }
        instance.a = context.getApplicationContext();
        instance.f = InvariantDeviceProfile.INSTANCE.get(instance.a);
        DisplayMetrics metrics = instance.a.getResources().getDisplayMetrics();
        instance.B.set(metrics.widthPixels, metrics.heightPixels);
        return instance;
    }
}
