package app.launcher.statemanager;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.android.launcher3.LauncherState;

import java.util.ArrayList;

import app.anim.AnimatorController;
import app.launcher.anim.AnimationSuccessListener;
import app.launcher.anim.PendingAnimation;
import app.launcher.overview.AnimationConfig;

/**
 * Holds the home screen's current state and moves the state handlers to another one, at once or
 * animated.
 */
public class StateManager {

    /**
     * A part of the screen that follows the state.
     */
    public interface StateHandler {
        void setState(Object state);

        void setStateWithAnimation(Object state, AnimationConfig config, PendingAnimation animation);
    }

    public final ArrayList<StateHandler> stateHandlers = new ArrayList<>();
    public final AnimationConfig config = new AnimationConfig();
    public LauncherState currentState = LauncherState.HOME;
    // The state last gone to: currentState once its animation ends
    public LauncherState targetState = LauncherState.HOME;

    public void goToState(LauncherState state) {
        goToState(state, true);
    }

    /**
     * Without animation the handlers take the state at once; with it, currentState changes when
     * the animation ends.
     */
    public void goToState(LauncherState state, boolean animated) {
        goToState(state, animated, 0, null);
    }

    /**
     * As goToState(state, animated), the animated transition starting after delay ms; listener
     * hears it start and end.
     */
    public void goToState(LauncherState state, boolean animated, long delay, Animator.AnimatorListener listener) {
        cancelAnimation();
        targetState = state;
        if (!animated) {
            currentState = state;
            applyState(state, false);
            return;
        }
        config.enabled = false;
        AnimatorSet set = createAnimation(state).build();
        set.setStartDelay(delay);
        set.addListener(new AnimationSuccessListener(() -> currentState = state));
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Whether a change of state is animated: the home screen always animates it.
     */
    public boolean shouldAnimate() {
        return true;
    }

    /**
     * Applies the state to the handlers at once, or animated, without changing currentState.
     */
    public void applyState(LauncherState state, boolean animated) {
        if (!animated) {
            for (StateHandler handler : stateHandlers) {
                handler.setState(state);
            }
        } else {
            createAnimation(state).build().start();
        }
    }

    public PendingAnimation createAnimation(LauncherState state) {
        config.duration = state.b();
        PendingAnimation animation = new PendingAnimation(config.duration);
        for (StateHandler handler : stateHandlers) {
            handler.setStateWithAnimation(state, config, animation);
        }
        return animation;
    }

    public void cancelAnimation() {
        AnimatorController controller = config.controller;
        if (controller != null) {
            config.controller = null;
            controller.valueAnimator.cancel();
        }
    }
}
