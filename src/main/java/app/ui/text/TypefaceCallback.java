/*
 * Adapts TextAppearance font callbacks into a single apply call. A failed load passes the typeface
 * given at construction, and a successful one passes the retrieved typeface.
 */
package app.ui.text;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

/** Passes a resolved typeface to a {@link TypefaceConsumer} unless cancelled. */
public final class TypefaceCallback extends TextAppearanceFontCallback {
  public final Typeface typeface;
  public final TypefaceConsumer callback;
  /**
   * Setting this to true stops any later callback from reaching the consumer; nothing in this
   * class resets it.
   */
  public boolean cancelled;

  public TypefaceCallback(TypefaceConsumer callback, Typeface typeface) {
    this.typeface = typeface;
    this.callback = callback;
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    Typeface typeface = this.typeface;
    if (!this.cancelled) {
      this.callback.apply(typeface);
    }
  }

  @Override
  public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
    if (!this.cancelled) {
      this.callback.apply(typeface);
    }
  }

  public interface TypefaceConsumer {
    void apply(Typeface typeface);
  }
}
