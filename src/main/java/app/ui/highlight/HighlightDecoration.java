/*
 * An item decoration that paints a full-width rectangle behind the item at one adapter position
 * once run has added it and started a scroll there. After scrolling stops, the color blinks toward
 * a translucent accent and then, after 15 s, fades out; ResetHighlightListener then removes the
 * decoration. The animators write color through highlightColorProperty, and each onDraw reads it.
 */
package app.ui.highlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Property;
import android.view.View;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;

public final class HighlightDecoration extends RecyclerView.ItemDecoration implements Runnable {
    // whether the highlight animation has been started
    public boolean animating = false;

    // highlight color
    public int color = HighlightDecoration.highlightStartColor;

    // highlight rect
    public final RectF rect = new RectF();

    // paint
    public final Paint paint = new Paint();

    /**
     * Invalidated on every animation frame so that onDraw repaints with the new color.
     */
    public final RecyclerView recyclerView;

    public final int position;

    public final Preference preference;

    /**
     * White with alpha 0, so the highlight starts and ends fully transparent.
     */
    public static final int highlightStartColor = ColorUtils.setAlphaComponent(-1, 0);

    /**
     * ObjectAnimator calls this setter on every frame. It stores the color and calls
     * recyclerView.invalidateItemDecorations().
     */
    public static final Property highlightColorProperty = new Property(int.class, "highlightColor") {
        @Override
        public final Object get(Object object) {
            // Lets ObjectAnimator read the current color as a start value.
            return ((HighlightDecoration) object).color;
        }

        @Override
        public final void set(Object object, Object value) {
            HighlightDecoration decoration = (HighlightDecoration) object;
            decoration.color = (Integer) value;
            decoration.recyclerView.invalidateItemDecorations();
        }
    };

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Only stores state; the decoration is attached and the scroll started when run is called.
     */
    public HighlightDecoration(RecyclerView recyclerView, int position, Preference preference) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.preference = preference;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Null while the item is not laid out, in which case nothing is drawn this frame.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(this.position);
        if (viewHolder == null) {
            return;
        }
        // The blink starts only once no vertical scroll remains, so it begins after the smooth
        // scroll lands; after that, every frame draws.
        if (this.animating || state.getRemainingScrollVertical() == 0) {
            if (!this.animating) {
                // Alpha 66 of 255 gives roughly 26 percent opacity.
                int highlightColor = ColorUtils.setAlphaComponent(MaterialColors.getColor(this.recyclerView.getContext(), androidx.appcompat.R.attr.colorAccent, "HighlightDecoration"), 66);
                ObjectAnimator blink = ObjectAnimator.ofArgb(this, highlightColorProperty, highlightStartColor, highlightColor);
                blink.setDuration(200L);
                blink.setRepeatMode(ValueAnimator.REVERSE);
                // With REVERSE and 4 repeats there are five 200 ms passes (up, down, up, down,
                // up), so the blink ends on the accent color after one second.
                blink.setRepeatCount(4);
                blink.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        // Reads color at the end, so the 500 ms fade starts from wherever the
                        // blink stopped.
                        ObjectAnimator fadeOut = ObjectAnimator.ofArgb(HighlightDecoration.this, highlightColorProperty, color, highlightStartColor);
                        fadeOut.setDuration(500L);
                        fadeOut.setStartDelay(15000L);
                        fadeOut.addListener(new ResetHighlightListener(HighlightDecoration.this));
                        fadeOut.start();
                    }
                });
                blink.start();
                // Set after starting so later draws do not create the animation again.
                this.animating = true;
            }
            View itemView = viewHolder.itemView;
            this.paint.setColor(this.color);
            // Uses the item's current Y, so the rectangle follows the item as it moves.
            this.rect.set(0.0f, itemView.getY(), recyclerView.getWidth(), itemView.getY() + itemView.getHeight());
            // Called on each drawn frame, not only once.
            if (this.preference instanceof OnFinishedListener) {
                ((OnFinishedListener) this.preference).onFinished();
            }
            // Drawn in onDraw, so the rectangle sits beneath the item views.
            canvas.drawRect(this.rect, this.paint);
        }
    }

    @Override
    public final void run() {
        this.recyclerView.addItemDecoration(this);
        this.recyclerView.smoothScrollToPosition(this.position);
    }
}
