package app.ui.text;

import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.fragment.app.q_2;

/**
 * Applies a late-loaded typeface to the paint before forwarding it. Failures are forwarded
 * unchanged.
 */
public final class TextAppearanceCallback extends q_2 {
  public final TextAppearance parent;
  public final TextPaint paint;
  public final q_2 callback;

  public TextAppearanceCallback(
      TextAppearance textAppearance, TextPaint textPaint, q_2 callback) {
    this.parent = textAppearance;
    this.paint = textPaint;
    this.callback = callback;
  }

  @Override
  public final void i(int reason) {
    this.callback.i(reason);
  }

  @Override
  public final void j(Typeface typeface, boolean synchronous) {
    this.parent.applyToPaint(this.paint, typeface);
    this.callback.j(typeface, synchronous);
  }
}
