/*
 * Static helpers that read colors, drawables and dimensions from a TypedArray, resolving a
 * resource reference or theme attribute before falling back to the array's plain value. One more
 * helper checks the configured font scale.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.core.content.ContextCompat;

import androidx.appcompat.content.res.AppCompatResources;

public final class ThemeAttrs2 {
  /**
   * Prefers loading by resource id through ContextCompat.getColorStateList. Falls back to the
   * array's own value when there is no id or the lookup returns null.
   */
  public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }
    return typedArray.getColorStateList(index);
  }

  /**
   * Same id-first lookup as getColorStateList, but reading from a TintTypedArray.
   */
  public static ColorStateList getColorStateListCompat(
      Context context, TintTypedArray attributes, int index) {
    if (attributes.hasValue(index)) {
      int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, resourceId);
        if (colorStateList != null) return colorStateList;
      }
    }
    return attributes.getColorStateList(index);
  }

  /** Resolves a dimension that may be given as a theme attribute reference. */
  public static int getDimensionPixelSize(
      Context context, TypedArray typedArray, int index, int defaultValue) {
    TypedValue typedValue = new TypedValue();
    // Type 2 is TypedValue.TYPE_ATTRIBUTE, and its data is the attribute id. That id is looked up
    // in the current theme, and the temporary array is recycled before returning. Any other type,
    // or no value at all, is read directly with the given default.
    if (typedArray.getValue(index, typedValue) && typedValue.type == 2) {
      typedArray =
          context.getTheme().obtainStyledAttributes(new int[] {typedValue.data});
      defaultValue = typedArray.getDimensionPixelSize(0, defaultValue);
      typedArray.recycle();
      return defaultValue;
    }
    return typedArray.getDimensionPixelSize(index, defaultValue);
  }

  /**
   * Same id-first order as the color lookup, using AppCompatResources.
   */
  public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
        if (drawable != null) return drawable;
      }
    }
    // Reached when there is no value, no resource id, or AppCompatResources returns null.
    return typedArray.getDrawable(index);
  }

  public static boolean isLargeFontScale(Context context) {
    // The threshold is inclusive; for example, a scale of 1.3 gives true and 1.15 gives false.
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }
}
