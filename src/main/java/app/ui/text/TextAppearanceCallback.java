/*
 * Wraps a caller's font callback for TextAppearance.updatePaintTypeface. A retrieved typeface is
 * first applied to the stored TextPaint through the parent's applyToPaint and then passed on with
 * its synchronous flag. Failures are passed straight through and leave the paint as it is.
 */
package app.ui.text;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TextAppearanceCallback extends TextAppearanceFontCallback {
  public final TextAppearance parent;
  public final TextPaint paint;
  public final TextAppearanceFontCallback callback;

  public TextAppearanceCallback(
      TextAppearance textAppearance, TextPaint textPaint, TextAppearanceFontCallback callback) {
    this.parent = textAppearance;
    this.paint = textPaint;
    this.callback = callback;
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    this.callback.onFontRetrievalFailed(reason);
  }

  @Override
  public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
    this.parent.applyToPaint(this.paint, typeface);
    this.callback.onFontRetrieved(typeface, synchronous);
  }
}
