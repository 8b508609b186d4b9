package app.function;

import android.animation.Animator;

import java.util.function.BiConsumer;

/**
 * Hands an animator listener and its animator on. kind 1 passes both to the wrapped BiConsumer.
 */
public final class ListenerConsumer implements BiConsumer<Animator.AnimatorListener, Animator> {
    public final int kind;
    public final Object target;

    public ListenerConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Animator.AnimatorListener listener, Animator animator) {
        ((BiConsumer<Animator.AnimatorListener, Animator>) target).accept(listener, animator);
    }
}
