/*
 * Hosts one browser tab's view as a card inside CardSlidePanel and can be moved and scaled. Each
 * instance builds its own spring pair for x and y with one shared config and attaches position
 * listeners to them. resetViewBeforeOnTouch rebases both springs on the card's current left and
 * top before a gesture. setScreenX and setScreenY place the card by offsetting it, and
 * animateScale runs a delayed scale animation pivoted at the top-left corner.
 */
package com.alvaza.browser.cardslide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import app.cardslide.effect.CardScaleResetListener;
import app.cardslide.effect.CardScreenXUpdater;
import app.cardslide.effect.CardScreenYUpdater;
import app.history.BrowserView;
import util.EditTextUtils;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * Card Item View
 */
@SuppressLint("NewApi")
public class CardItemView extends LinearLayout {
    /**
     * initial state
     */
    public static final int INITIAL_STATE = 0;
    /**
     * card
     */
    public BrowserView card;
    /**
     * parent view
     */
    public CardSlidePanel parentView;
    /**
     * position springs
     */
    public Spring xSpring, ySpring;

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // friction of the card springs, the tension is fixed
        double friction = (Math.pow(117.8529411764706, 3.0) * 4.5e-07 - Math.pow(117.8529411764706, 2.0) * 0.000332
                + 12.70454705882353 + 5.84) * 0.4186851211072663 + 0.005813148788927337;
        // Both springs share this config; a friction of exactly 0 skips the EditTextUtils.mapValue
        // call and stays 0.
        SpringConfig config = new SpringConfig(512.0276470588235, friction != 0.0 ? EditTextUtils.mapValue(friction, 8.0, 3.0, 25.0) : 0.0);
        // Each card has its own spring system stepped by Choreographer frames.
        // The Choreographer needs a Looper thread, so cards must be built on one.
        SpringSystem mSpringSystem = SpringSystem.create();
        xSpring = mSpringSystem.createSpring();
        xSpring.setSpringConfig(config);
        ySpring = mSpringSystem.createSpring();
        ySpring.setSpringConfig(config);
        xSpring.addListener(new CardScreenXUpdater(this));
        ySpring.addListener(new CardScreenYUpdater(this));
    }

    /**
     * reset springs to the current position
     */
    public final void resetViewBeforeOnTouch() {
        // Setting the current value to where the view already is, with zero velocity below, means
        // a spring started afterwards moves from the card's real spot instead of jumping from an
        // old one.
        xSpring.setCurrentValue(getLeft());
        ySpring.setCurrentValue(getTop());

        xSpring.setVelocity(0);
        ySpring.setVelocity(0);
    }

    public void setScreenX(int screenX) {
        // Offsets by the difference so getLeft() ends at screenX without a new layout pass;
        // example: left 40 and screenX 100 shifts the card 60 to the right.
        offsetLeftAndRight(screenX - getLeft());
    }

    public void setScreenY(int screenY) {
        offsetTopAndBottom(screenY - getTop());
    }

    public final void animateScale(float begin, float end, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new CardScaleResetListener(this));
        ObjectAnimator left = ObjectAnimator.ofFloat(this, "scaleX", begin, end);
        ObjectAnimator right = ObjectAnimator.ofFloat(this, "scaleY", begin, end);
        // Pivot at the top-left corner, so the card shrinks or grows toward that corner; this
        // replaces the bottom-centre pivot set during layout.
        setPivotX(0f);
        setPivotY(0f);
        animatorSet.playTogether(left, right);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(duration);
        // The start delay equals the duration, so with 300 the scale begins after 300 ms and ends
        // at 600 ms.
        animatorSet.setStartDelay(duration);
        animatorSet.start();
    }

    public void setParentView(CardSlidePanel parentView) {
        this.parentView = parentView;
    }

}
