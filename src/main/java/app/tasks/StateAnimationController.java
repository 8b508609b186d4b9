/*
 * Abstract touch controller that turns drag displacement into progress of a launcher state
 * transition and settles that animation when the drag ends. reset chooses the starting state and
 * animator, and onDrag feeds displacement into onProgressUpdate. Whenever progress crosses 0 or 1,
 * transitionTo rebuilds the animator through the StateManager. onDragEnd picks the final state
 * from the fling direction or from the eased progress, animates to it, and stores a type 0
 * BrowserTask as the end action. startProgress, endProgress, progressScale and the from and to
 * states are shared between these methods, so reset must run before drag updates.
 */
package app.tasks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.LauncherFlags;
import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import androidx.activity.g_2;

import java.util.Iterator;
import java.util.function.BiConsumer;

import app.allapps.menu.AbsorbAnimListener;

import app.anim.AnimatorController;
import app.launcher.anim.AnimationSuccessListener;
import app.launcher.anim.Interpolators;
import app.launcher.anim.PendingAnimation;
import app.launcher.config.FeatureFlags;
import app.function.ListenerConsumer;
import app.launcher.statemanager.StateManager;
import app.touch.AllAppsSwipeController;

import app.util.FlingBlocker;
import app.util.InterpolatorHelper;
import app.util.TouchController;

import app.launcher.overview.AnimationConfig;

public abstract class StateAnimationController implements TouchController, DragData.Listener {
	public final Launcher launcher;
	public final DragData.Direction defaultCurve;
	public final DragData dragData;
	/**
	 * Records when progress last reached 0 or 1 during a drag that began at HOME. While it is
	 * blocked, a fast release is not treated as a fling.
	 */
	public final FlingBlocker holdState;
	/**
	 * Removed from the animator set whenever that set is replaced or settled back to fromState.
	 */
	public final AnimationSuccessListener interpolatorHelper;
	public LauncherState startState;
	public LauncherState fromState;
	public LauncherState toState;
	public boolean isNewGesture;
	public boolean isPulling;
	public boolean isFling;
	public AnimatorController stateAnimator;
	/**
	 * startProgress is the animator progress where the current mapping began, and endProgress is
	 * the drag displacement at that point. progressScale converts further displacement into
	 * progress.
	 */
	public float startProgress;
	public float endProgress;
	public boolean isDragging;
	public float progressScale;
	public boolean isReversed;

	public StateAnimationController(Launcher launcher) {
		DragData.Direction curve = DragData.DEFAULT_DIRECTION;
		g_2 runnable = new g_2(11, this);
		interpolatorHelper = new AnimationSuccessListener(runnable);
		holdState = new FlingBlocker();
		isNewGesture = true;
		this.launcher = launcher;
		dragData = new DragData(launcher, this);
		defaultCurve = curve;
	}

	public abstract LauncherState getTargetState(LauncherState filter, boolean fromDrag);

	@Override
	public final void onProgressUpdate(float progress) {
		float initialProg = startProgress;
		float scale = progressScale;
		float currentProg = endProgress;
		// Example: startProgress 0.2, endProgress 10, progressScale 0.004 and displacement 60 give
		// (60 − 10) × 0.004 = 0.2, so progress becomes 0.4.
		float progressUpdate = (progress - currentProg) * scale;
		float progMap = initialProg + progressUpdate;
		AnimatorController animator = stateAnimator;
		if (animator != null) {
			animator.setProgress(progMap);
		}
		// Tells getTargetState whether the drag since the last mapping point runs in the positive
		// sense of the default direction.
		boolean shouldTransition = defaultCurve.isPositive(progress - endProgress);
		if (progMap <= 0.0F) {
			// At or beyond an end, transitionTo may chain to a further state. When it does,
			// displacement is rebased so the new animator starts from 0, and for a drag that began
			// at HOME the blocker is armed with the current time.
			if (transitionTo(false, shouldTransition)) {
				endProgress = progress;
				if (isFling) {
					FlingBlocker h = holdState;
					h.blocked = true;
					h.blockTime = SystemClock.uptimeMillis();
				}
			}
		} else if (progMap >= 1.0F) {
			if (transitionTo(true, shouldTransition)) {
				endProgress = progress;
				if (isFling) {
					FlingBlocker h = holdState;
					h.blocked = true;
					h.blockTime = SystemClock.uptimeMillis();
				}
			}
			if (toState == LauncherState.ALL_APPS) {
				if (!FeatureFlags.STRETCH_FLAG.get()) {
					isPulling = true;
					AllAppsContainerView container = launcher.appsView;
					// Overshoot past 1 pulls the all-apps edge effect at 2 percent of the excess;
					// for example, progress 1.5 pulls 0.01.
					float factor = progMap - 1.0F;
					float factor2 = factor * 0.02F;
					container.edgeEffect.onPull(factor2, factor2);
					container.invalidate();
				}
			}
		} else {
			// Between the ends, a block older than 200 ms is lifted. A newer one stays, so a
			// release right after reaching an end does not count as a fling.
			FlingBlocker h = holdState;
			long time = SystemClock.uptimeMillis();
			long diff = time - h.blockTime;
			long holdDuration = 200;
			if (diff >= holdDuration) {
				h.blocked = false;
			}
		}
	}

	/**
	 * 根据进度状态与滑动方向转移视图状态机。
	 *
	 * @param nextState 是否切换至下一个激活状态
	 * @param isForwardGesture 滑动方向是否为正向
	 * @return 状态是否已发生跳转切换
	 */
	public final boolean transitionTo(boolean nextState, boolean isForwardGesture) {
		LauncherState currentState = fromState;
		LauncherState fallbackState;
		// The state to leave is the manager's current state on the first call. After that it is
		// toState when progress reached 1, or fromState when it reached 0.
		if (currentState == null) {
			fallbackState = launcher.stateManager.currentState;
		} else {
			boolean b = nextState;
			if (b) {
				fallbackState = toState;
			} else {
				fallbackState = currentState;
			}
		}
		
		LauncherState targetState = getTargetState(fallbackState, isForwardGesture);
		// Returns false and changes nothing when the subclass yields the same pair again or no
		// state different from the one being left.
		if ((fallbackState == fromState && targetState == toState) || fallbackState == targetState) {
			return false;
		}
		
		fromState = fallbackState;
		toState = targetState;
		startProgress = 0.0F;
		
		AnimatorController existingAnimator = stateAnimator;
		// The replaced animator set loses interpolatorHelper, so that listener is no longer
		// notified by it.
		if (existingAnimator != null) {
			AnimatorSet animator = existingAnimator.animatorSet;
			animator.removeListener(interpolatorHelper);
		}
		
		// This cast requires the instance to be an AllAppsSwipeController; any other subclass
		// throws ClassCastException here.
		StateAnimationController controller = (AllAppsSwipeController) this;
		Launcher launcher = controller.launcher;
		float baseDur = launcher.allAppsTransition.translationRange;
		StateManager navConfig = launcher.stateManager;
		LauncherState nextState2 = controller.toState;
		Interpolator[] timeline = new Interpolator[15];

		// Any running state animation is cancelled before the shared config is overwritten. The
		// duration becomes twice the translation range, and all fifteen interpolator slots are set
		// to null, because the new array holds no values.
		navConfig.cancelAnimation();
		AnimationConfig allAppsConfig = navConfig.config;
		allAppsConfig.duration = (long)(baseDur * 2.0F);
		allAppsConfig.mode = 0;
		allAppsConfig.enabled = true;
		
		int index = 0;
		while (index < 15) {
			allAppsConfig.interpolators[index] = timeline[index];
			index = index + 1;
		}

		AnimationConfig configAnim = navConfig.config;
		PendingAnimation fallbackAnim = navConfig.createAnimation(nextState2);
		configAnim.controller = new AnimatorController(fallbackAnim.build(), fallbackAnim.duration);

		controller.stateAnimator = navConfig.config.controller;
		// Example with assumed values: from-state vertical progress 1, to-state 0 and a range of
		// 1000 give a scale of 1 / (0 − 1000) = −0.001. A displacement of −500 then advances
		// progress by 0.5.
		float fromScale = controller.fromState.getVerticalProgress() * baseDur;
		float toScale = controller.toState.getVerticalProgress() * baseDur;
		controller.progressScale = 1.0F / (toScale - fromScale);

		AnimatorController activeAnimator = controller.stateAnimator;
		AnimatorSet animSet = activeAnimator.animatorSet;
		// Start notifications go to the new set's listeners immediately, because the set is driven
		// by progress rather than started normally.
		BiConsumer<Animator.AnimatorListener, Animator> startListener = Animator.AnimatorListener::onAnimationStart;
		ListenerConsumer listener = new ListenerConsumer(1, startListener);
		AnimatorController.dispatch(animSet, listener);

		return true;
	}

	/**
	 * 滑动手势释放时的状态流转与飞抛动画分发。
	 *
	 * @param normalizedVelocity 归一化的滑动抛出速率值
	 */
	@Override
	public final void onDragEnd(float normalizedVelocity) {
		// There is nothing to settle when no transition animator was built.
		if (stateAnimator == null) {
			return;
		}
		
		float absVel = Math.abs(normalizedVelocity);
		// A speed above 1 in normalized units counts as a fling unless the blocker is active.
		boolean isFlingPotential = absVel > 1.0F;
		
		boolean activeFling = isFlingPotential;
		if (activeFling && holdState.blocked) {
			activeFling = false;
		}
		
		AnimatorController animHolder = stateAnimator;
		float currentValue = animHolder.progress;
		float scaleVel = progressScale * normalizedVelocity;
		
		AnimatorSet innerAnim = animHolder.animatorSet;
		TimeInterpolator interpObj = innerAnim.getInterpolator();
		if (interpObj == null) {
			interpObj = Interpolators.LINEAR;
		}
		
		float easedVal = interpObj.getInterpolation(animHolder.progress);
		
		LauncherState pickedState;
		if (activeFling) {
			float drvSign = Math.signum(normalizedVelocity);
			float scaleSign = Math.signum(progressScale);
			// A fling goes to toState when its sign matches the sign of progressScale, which moves
			// progress toward 1; otherwise it returns to fromState. Without a fling, eased
			// progress above 0.5 decides.
			int velocityDirection = Float.compare(drvSign, scaleSign);
			if (velocityDirection == 0) {
				pickedState = toState;
			} else {
				pickedState = fromState;
			}
		} else {
			if (easedVal > 0.5F) {
				pickedState = toState;
			} else {
				pickedState = fromState;
			}
		}
		
		// A blocked fling back to the start state is slowed down by its speed
		int speedMultiplier = 1;
		if (isFlingPotential && holdState.blocked && pickedState == fromState) {
			float velMag = Math.abs(normalizedVelocity);
			// Example: a blocked fling back to the start at speed 9 gives 9 / 2 = 4.5, which stays
			// within 2 to 6 and truncates to 4, so the return lasts four times longer.
			float boundedSpeed = LauncherFlags.clamp(velMag / 2.0F, 2.0F, 6.0F);
			speedMultiplier = (int) boundedSpeed;
		}
		
		long durationMs = 0;
		float targetProgValue = 0.0F;
		float endProgValue = 0.0F;
		
		// Toward toState, the animator starts from the current progress plus the scaled velocity
		// times the frame factor, clamped to 0 to 1, and runs to 1. When progress is already at or
		// past 1, the duration stays 0.
		if (pickedState == toState) {
			Float targetFloat = 1.0F;
			if (currentValue >= targetFloat) {
				targetProgValue = targetFloat;
			} else {
				float screenMult = InterpolatorHelper.getFrameFactor(launcher);
				float projected = currentValue + (scaleVel * screenMult);
				float targetClamp = 1.0F;
				float boundedProg = LauncherFlags.clamp(projected, 0.0F, targetClamp);
				float distance = targetClamp - Math.max(currentValue, 0.0F);
				
				targetProgValue = boundedProg;
				long calcDuration = DragStateMachine.calculateDuration(normalizedVelocity, distance);
				durationMs = calcDuration * speedMultiplier;
			}
			endProgValue = 1.0F;
		} else {
			// Toward fromState, cancel is dispatched to the listeners. endProgValue stays 0, so
			// the animator runs from the projected value down to 0.
			AnimatorController freshHolder = stateAnimator;
			AnimatorSet freshInnerAnim = freshHolder.animatorSet;
			freshInnerAnim.removeListener(interpolatorHelper);
			
			AnimatorSet outerAnimSet = freshHolder.animatorSet;
			BiConsumer<Animator.AnimatorListener, Animator> cancelListener = Animator.AnimatorListener::onAnimationCancel;
			ListenerConsumer cancelWrapper = new ListenerConsumer(1, cancelListener);
			AnimatorController.dispatch(outerAnimSet, cancelWrapper);
			
			if (currentValue <= 0.0F) {
				targetProgValue = 0.0F;
			} else {
				float screenMult = InterpolatorHelper.getFrameFactor(launcher);
				float projected = currentValue + (scaleVel * screenMult);
				float minClamp = 0.0F;
				float maxClamp = 1.0F;
				targetProgValue = LauncherFlags.clamp(projected, minClamp, maxClamp);
				
				float capValue = Math.min(currentValue, 1.0F);
				float distance = capValue - 0.0F;
				long calcDuration = DragStateMachine.calculateDuration(normalizedVelocity, distance);
				durationMs = calcDuration * speedMultiplier;
			}
		}
		
		AnimatorController finalHolder = stateAnimator;
		// The type 0 BrowserTask receives the picked state; it clears stateAnimator, resets the
		// drag data and snaps the scrim.
		BrowserTask clsEndTask = new BrowserTask(this, 0, pickedState);
		finalHolder.endAction = clsEndTask;
		
		ValueAnimator anim = finalHolder.valueAnimator;
		anim.setFloatValues(targetProgValue, endProgValue);
		
		anim.setDuration(durationMs);
		LinearInterpolator linear = Interpolators.LINEAR;
		
		float velMag = Math.abs(normalizedVelocity);
		boolean isSwift = velMag > 10.0F;
		TimeInterpolator eTimer;
		if (isSwift) {
			eTimer = Interpolators.FAST_FLING;
		} else {
			eTimer = Interpolators.SLOW_FLING;
		}
		anim.setInterpolator(eTimer);
		
		AnimatorSet startSet = stateAnimator.animatorSet;
		BiConsumer<Animator.AnimatorListener, Animator> startListener = Animator.AnimatorListener::onAnimationStart;
		ListenerConsumer listener = new ListenerConsumer(1, startListener);
		AnimatorController.dispatch(startSet, listener);
		
		// When settling into all apps without the stretch flag, an active edge pull is released.
		// Otherwise an AbsorbAnimListener is attached with the release progress and velocity.
		if (pickedState == LauncherState.ALL_APPS && !FeatureFlags.STRETCH_FLAG.get()) {
			if (isPulling) {
				AllAppsContainerView view = launcher.appsView;
				view.edgeEffect.onRelease();
				isPulling = false;
			} else {
				AllAppsContainerView view = launcher.appsView;
				AbsorbAnimListener absorbListen = new AbsorbAnimListener(view, currentValue, normalizedVelocity);
				anim.addListener(absorbListen);
			}
		}
		
		anim.start();
	}

	@Override
	public final void reset() {
		startState = launcher.stateManager.currentState;
		isDragging = false;

		AnimatorController animator = stateAnimator;
		// With no animator, a transition is built from the start state using the direction of the
		// last displacement, and displacement is rebased to 0. With an animator, each holder gets
		// its own interpolator and the default mapper back, the driving animator is cancelled, and
		// the drag continues from the current progress.
		if (animator == null) {
			fromState = startState;
			toState = null;
			stateAnimator = null;
			DragData data = dragData;
			DragData.Direction curve = data.direction;
			transitionTo(false, curve.isPositive(curve.extractDisplacement(data.lastDisplacement)));
			endProgress = 0;
		} else {
			Iterator<AnimatorController.Holder> iter = animator.holders.iterator();
			while (iter.hasNext()) {
				AnimatorController.Holder holder = iter.next();
				holder.animator.setInterpolator(holder.interpolator);
				holder.mapper = AnimatorController.Mapper.DEFAULT;
			}
			animator.valueAnimator.cancel();
			startProgress = stateAnimator.progress;
		}

		// Fling blocking applies only to drags that start in HOME, and the blocker is cleared on
		// every reset.
		isFling = fromState == LauncherState.HOME;
		holdState.blocked = false;
		holdState.blockTime = 0;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed after DragData has processed it.
		dragData.handleTouchEvent(event);
		return true;
	}

	@Override
	public final boolean onDrag(float displacement) {
		if (!isDragging) {
			// isDragging is set only here and cleared only in reset.
			isDragging = true;
		}
		onProgressUpdate(displacement);
		return true;
	}
}
