package app.wallpaper;

import android.view.View;
import android.view.WindowInsets;

import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

/**
 * Keeps the wallpaper editor's buttons clear of the system bars: their base margins plus the bars' sizes.
 */
public final class InsetsMarginListener implements View.OnApplyWindowInsetsListener {
    public final int baseBottom, baseEnd, baseStart;

    public InsetsMarginListener(int baseBottom, int baseEnd, int baseStart) {
        this.baseBottom = baseBottom;
        this.baseEnd = baseEnd;
        this.baseStart = baseStart;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        CustomWallpaperActivity.applySystemBarMargins(baseBottom, baseEnd, baseStart, view, insets);
        return insets;
    }
}
