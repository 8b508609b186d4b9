package app.graphics;

import android.graphics.drawable.GradientDrawable;
import android.util.FloatProperty;
import android.view.View;
import android.view.WindowInsets;

import com.dahai.browser.R;

/**
 * The shade over the part of the launcher's root view that lies under the status bar; its
 * progress (0 to 1) sets how strongly it shows.
 */
public class SysUiScrim {
    public static final FloatProperty<SysUiScrim> SCRIM_PROGRESS = new FloatProperty<SysUiScrim>("scrimProgress") {
        @Override
        public Float get(SysUiScrim scrim) {
            return scrim.progress;
        }

        @Override
        public void setValue(SysUiScrim scrim, float value) {
            scrim.setProgress(value);
        }
    };

    public final View root;
    public final GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66000000, 0});
    public float progress;

    public SysUiScrim(View root) {
        this.root = root;
        root.getOverlay().add(shade);
        setProgress(0f);
    }

    /**
     * The scrim of this root view, made on first use.
     */
    public static SysUiScrim get(View root) {
        Object scrim = root.getTag(R.id.launcher_root);
        if (!(scrim instanceof SysUiScrim)) {
            scrim = new SysUiScrim(root);
            root.setTag(R.id.launcher_root, scrim);
        }
        return (SysUiScrim) scrim;
    }

    public void setProgress(float value) {
        progress = value;
        WindowInsets insets = root.getRootWindowInsets();
        int[] location = new int[2];
        root.getLocationInWindow(location);
        int top = insets == null ? 0 : Math.max(0, insets.getSystemWindowInsetTop() - location[1]);
        shade.setBounds(0, 0, root.getWidth(), top);
        shade.setAlpha(Math.round(value * 255));
    }
}
