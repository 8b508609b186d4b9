package app.launcher.anim;

import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Applies view properties of a state at once; PendingAnimation animates them instead.
 */
public class PropertySetter {

    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter();

    public void setViewAlpha(View view, float alpha, Interpolator interpolator) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public void setFloat(View view, Property<View, Float> property, float value, Interpolator interpolator) {
        property.set(view, value);
    }
}
