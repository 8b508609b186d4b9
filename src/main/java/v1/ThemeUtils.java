package v1;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads values of the current theme.
 */
public final class ThemeUtils {

    /**
     * The colour the theme gives attr, transparent when it gives none.
     */
    public static int resolveColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
