package app.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import app.function.ListenerConsumer;
import app.launcher.anim.AnimationSuccessListener;

/**
 * Plays an animator set by progress (0 to 1) instead of time: a finger drag sets the progress,
 * and valueAnimator runs it on to its end after the drag. When valueAnimator ends, the set's
 * listeners get onAnimationEnd and endAction runs, unless it was cancelled.
 */
public class AnimatorController {

    /**
     * Maps the controller's progress to one animator's progress.
     */
    public interface Mapper {
        Mapper DEFAULT = progress -> progress;

        float map(float progress);
    }

    /**
     * One animator of the set with its own interpolator.
     */
    public static final class Holder {
        public final ValueAnimator animator;
        public final TimeInterpolator interpolator;
        public Mapper mapper = Mapper.DEFAULT;

        public Holder(ValueAnimator animator) {
            this.animator = animator;
            this.interpolator = animator.getInterpolator();
        }
    }

    public final AnimatorSet animatorSet;
    public final long duration;
    public final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
    public final ArrayList<Holder> holders = new ArrayList<>();
    public float progress;
    public Runnable endAction;

    public AnimatorController(AnimatorSet animatorSet, long duration) {
        this.animatorSet = animatorSet;
        this.duration = duration;
        collect(animatorSet);
        valueAnimator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        // A cancelled run (a new drag took over) ends nothing
        valueAnimator.addListener(new AnimationSuccessListener(() -> {
            BiConsumer<Animator.AnimatorListener, Animator> end = Animator.AnimatorListener::onAnimationEnd;
            dispatch(animatorSet, new ListenerConsumer(1, end));
            if (endAction != null) {
                endAction.run();
            }
        }));
    }

    private void collect(AnimatorSet set) {
        for (Animator child : set.getChildAnimations()) {
            if (child instanceof AnimatorSet) {
                collect((AnimatorSet) child);
            } else if (child instanceof ValueAnimator) {
                holders.add(new Holder((ValueAnimator) child));
            }
        }
    }

    /**
     * Moves every animator to its play time at this progress, clamped to 0..1.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        for (Holder holder : holders) {
            float p = Math.max(0f, Math.min(1f, holder.mapper.map(progress)));
            ValueAnimator animator = holder.animator;
            long time = (long) (p * duration) - animator.getStartDelay();
            animator.setCurrentPlayTime(Math.max(0, Math.min(time, animator.getDuration())));
        }
    }

    /**
     * Hands each listener of the set and of its animators, with its animator, to action.
     */
    public static void dispatch(AnimatorSet set, ListenerConsumer action) {
        if (set.getListeners() != null) {
            for (Animator.AnimatorListener listener : new ArrayList<>(set.getListeners())) {
                action.accept(listener, set);
            }
        }
        for (Animator child : set.getChildAnimations()) {
            if (child instanceof AnimatorSet) {
                dispatch((AnimatorSet) child, action);
            } else if (child.getListeners() != null) {
                for (Animator.AnimatorListener listener : new ArrayList<>(child.getListeners())) {
                    action.accept(listener, child);
                }
            }
        }
    }
}
