/*
 * Reads text styling values from a style resource once, in the constructor, and turns them into a
 * Typeface and paint settings for a TextPaint. A typeface is resolved in order: from a font
 * resource, then from the family-name string, then from a built-in family. The loaded flag marks
 * when no further loading is needed. updateDrawState and updatePaintTypeface are the entry points.
 * When a font can't be had at once, they paint with the fallback and ask requestTypeface to load
 * it asynchronously, and TextAppearanceCallback repaints once the font arrives. typeface, loaded
 * and the paint are mutable state shared across these calls.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.activity.n_2;
import com.google.android.material.resources.TextAppearanceFontCallback;

import app.core.FontResources;

public final class TextAppearance {
  /**
   * Set once a font load attempt has finished, whether or not it succeeded. After that,
   * loadTypeface returns the cached typeface and requestTypeface answers synchronously.
   */
  public boolean loaded = false;
  /**
   * 0 means there is no font resource; requestTypeface then treats loading as done.
   */
  public final int fontResId;
  public final String fontFamilyName;
  public final int textStyle;
  public final int family;
  public final ColorStateList shadowColor;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;
  public Typeface typeface;
  public ColorStateList textColor;
  public float textSize;
  /**
   * Only when this is true does applyToPaint touch letter spacing, so a paint keeps its own
   * spacing when the style gives none.
   */
  public final boolean hasLetterSpacing;
  public final float letterSpacing;

  public TextAppearance(Context context, int resId) {
    // Two attribute arrays are read from the same style: the first for size, colors, style,
    // family, font and shadow, the second only for letter spacing. Each array is recycled before
    // the next one is obtained.
    TypedArray obtainStyledAttributes = context.obtainStyledAttributes(resId, n_2.M0);
    this.textSize = obtainStyledAttributes.getDimension(0, 0.0f);
    this.textColor = ThemeAttrs2.getColorStateList(context, obtainStyledAttributes, 3);
    ThemeAttrs2.getColorStateList(context, obtainStyledAttributes, 4);
    ThemeAttrs2.getColorStateList(context, obtainStyledAttributes, 5);
    this.textStyle = obtainStyledAttributes.getInt(2, 0);
    this.family = obtainStyledAttributes.getInt(1, 1);
    // Index 12 wins over index 10 when the style sets it. The resource id and the string both come
    // from the chosen index, so fontResId stays 0 when that index holds a plain name rather than a
    // reference.
    int fontIndex = 10;
    if (obtainStyledAttributes.hasValue(12)) {
      fontIndex = 12;
    }
    this.fontResId = obtainStyledAttributes.getResourceId(fontIndex, 0);
    this.fontFamilyName = obtainStyledAttributes.getString(fontIndex);
    obtainStyledAttributes.getBoolean(14, false);
    this.shadowColor = ThemeAttrs2.getColorStateList(context, obtainStyledAttributes, 6);
    this.shadowDx = obtainStyledAttributes.getFloat(7, 0.0f);
    this.shadowDy = obtainStyledAttributes.getFloat(8, 0.0f);
    this.shadowRadius = obtainStyledAttributes.getFloat(9, 0.0f);
    obtainStyledAttributes.recycle();
    obtainStyledAttributes = context.obtainStyledAttributes(resId, n_2.u0);
    this.hasLetterSpacing = obtainStyledAttributes.hasValue(0);
    // Defaults to 0, but it is only applied when hasLetterSpacing is true.
    this.letterSpacing = obtainStyledAttributes.getFloat(0, 0.0f);
    obtainStyledAttributes.recycle();
  }

  /** Falls back to the family name, then to a built-in family, when no typeface is set yet. */
  public final void resolveFallbackTypeface() {
    Typeface typeface = this.typeface;
    if (typeface == null) {
      String str = this.fontFamilyName;
      if (str != null) {
        this.typeface = Typeface.create(str, this.textStyle);
      }
    }
    // Family codes are 1 sans serif, 2 serif, 3 monospace, and anything else the default face. The
    // chosen base is then restyled with textStyle; for example, family 2 with textStyle 1 gives
    // Typeface.create(SERIF, 1).
    if (this.typeface == null) {
      int familyInt = this.family;
      if (familyInt != 1) {
        if (familyInt != 2) {
          if (familyInt != 3) {
            this.typeface = Typeface.DEFAULT;
          } else {
            this.typeface = Typeface.MONOSPACE;
          }
        } else {
          this.typeface = Typeface.SERIF;
        }
      } else {
        this.typeface = Typeface.SANS_SERIF;
      }
      this.typeface = Typeface.create(this.typeface, this.textStyle);
    }
  }

  public final Typeface loadTypeface(Context context) {
    // After the first call the result is cached, so later calls don't retry a font that failed to
    // load.
    if (this.loaded) return this.typeface;
    // A restricted context skips font loading entirely and goes straight to the fallback.
    if (!context.isRestricted()) {
      try {
        Typeface loadFont = FontResources.loadFont(context, this.fontResId);
        this.typeface = loadFont;
        if (loadFont != null) {
          // The loaded font is restyled with textStyle. A null result leaves typeface null, which
          // the fallback below then fills.
          this.typeface = Typeface.create(loadFont, this.textStyle);
        }
      } catch (UnsupportedOperationException
          | Resources.NotFoundException ignored) {
      } catch (Exception e) {
        // Missing or unsupported fonts are ignored silently, and only other failures are logged.
        // In every case the fallback below still runs.
        Log.d("TextAppearance", "Error loading font " + this.fontFamilyName, e);
      }
    }
    // Runs whether or not loading succeeded, so the returned typeface comes from the font, the
    // family name or a built-in family.
    this.resolveFallbackTypeface();
    this.loaded = true;
    return this.typeface;
  }

  public final void requestTypeface(Context context, TextAppearanceFontCallback callback) {
    // A font that loads at once is taken synchronously. Otherwise the fallback typeface is set now
    // and loaded stays false, which leads to the asynchronous path unless there is no font
    // resource.
    if (this.hasFontResource(context)) {
      this.loadTypeface(context);
    } else {
      this.resolveFallbackTypeface();
    }
    // With no font resource there is nothing to load, so the fallback is reported as final.
    if (this.fontResId == 0) {
      this.loaded = true;
    }
    // The synchronous answer: onFontRetrieved with true, and no asynchronous load is started.
    if (this.loaded) {
      callback.onFontRetrieved(this.typeface, true);
      return;
    }
    try {
      int resId = this.fontResId;
      FontResources.ResultCallback resultCallback =
          new FontResources.ResultCallback() {
            @Override
            public final void onFailed(int reason) {
              loaded = true;
              callback.onFontRetrievalFailed(reason);
            }

            @Override
            public final void onFontLoaded(Typeface typeface) {
              TextAppearance.this.typeface =
                  Typeface.create(typeface, textStyle);
              loaded = true;
              callback.onFontRetrieved(TextAppearance.this.typeface, false);
            }
          };
      ThreadLocal<TypedValue> threadLocal = FontResources.typedValueCache;
      // A restricted context fails the request with reason -4 without trying to load.
      if (context.isRestricted()) {
        resultCallback.fail(-4);
      } else {
        FontResources.loadTypeface(
            context, resId, new TypedValue(), 0, resultCallback, false, false);
      }
    } catch (Resources.NotFoundException ignored) {
      // Failure reasons passed to the callback are 1 when the resource is missing and -3 for any
      // other exception. Both mark loading as finished.
      this.loaded = true;
      callback.onFontRetrievalFailed(1);
    } catch (Exception e) {
      Log.d("TextAppearance", "Error loading font " + this.fontFamilyName, e);
      this.loaded = true;
      callback.onFontRetrievalFailed(-3);
    }
  }

  /**
   * True only when fontResId is set, the context isn't restricted, and FontResources.loadTypeface
   * returns a font for it with no callback. The font itself is discarded; only the yes or no is
   * used.
   */
  public final boolean hasFontResource(Context context) {
    int resolveRunningLoop = this.fontResId;
    Typeface loadFont = null;
    if (resolveRunningLoop != 0 && !context.isRestricted()) {
      loadFont =
          FontResources.loadTypeface(
              context, resolveRunningLoop, new TypedValue(), 0, null, false, true);
    }
    if (loadFont != null) return true;
    return false;
  }

  public final void updateDrawState(
      Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
    // Typeface, size and spacing are set first. Then text color and shadow color are resolved
    // against the paint's drawableState, each falling back to its list's default color when no
    // state matches.
    this.updatePaintTypeface(context, textPaint, callback);
    ColorStateList colorStateList = this.textColor;
    // With no text color list, the fixed int -16777216 is used. With no shadow color list, the
    // shadow color is 0.
    int color =
        colorStateList != null
            ? colorStateList.getColorForState(
                textPaint.drawableState, colorStateList.getDefaultColor())
            : -16777216;
    textPaint.setColor(color);
    float f = this.shadowRadius;
    float f2 = this.shadowDx;
    float f3 = this.shadowDy;
    colorStateList = this.shadowColor;
    textPaint.setShadowLayer(
        f,
        f2,
        f3,
        colorStateList != null
            ? colorStateList.getColorForState(
                textPaint.drawableState, colorStateList.getDefaultColor())
            : 0);
  }

  public final void updatePaintTypeface(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
    // If the font can be loaded now, it is applied directly. Otherwise the fallback goes on the
    // paint first and requestTypeface is asked for the real font; TextAppearanceCallback applies
    // whatever arrives to this same paint and then passes it on.
    if (this.hasFontResource(context)) {
      this.applyToPaint(textPaint, loadTypeface(context));
    } else {
      this.resolveFallbackTypeface();
      this.applyToPaint(textPaint, this.typeface);
      this.requestTypeface(
          context,
          new TextAppearanceCallback(this, textPaint, callback));
    }
  }

  public final void applyToPaint(TextPaint textPaint, Typeface typeface) {
    textPaint.setTypeface(typeface);
    // Style bits that the typeface lacks are faked on the paint: bit 1 as fake bold and bit 2 as a
    // -0.25 skew. For example, textStyle 3 with a bold-only typeface (style 1) gives 3 & ~1 = 2,
    // so there is no fake bold but the italic skew is applied.
    int style = this.textStyle & (~typeface.getStyle());
    textPaint.setFakeBoldText((style & 1) != 0);
    textPaint.setTextSkewX((style & 2) != 0 ? -0.25f : 0.0f);
    textPaint.setTextSize(this.textSize);
    if (this.hasLetterSpacing) {
      textPaint.setLetterSpacing(this.letterSpacing);
    }
  }
}
