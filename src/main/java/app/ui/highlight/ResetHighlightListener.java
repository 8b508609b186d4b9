package app.ui.highlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ResetHighlightListener extends AnimatorListenerAdapter {
    public final HighlightDecoration highlight;

    public ResetHighlightListener(HighlightDecoration preferenceHighlightDecoration) {
        super();
        this.highlight = preferenceHighlightDecoration;
    }

    /**
     * Runs when the delayed fade-out ends and removes the decoration from recyclerView.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        this.highlight.recyclerView.removeItemDecoration(this.highlight);
    }
}
