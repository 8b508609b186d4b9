package com.alvaza.browser.common.popup.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import app.manager.PopupManager;
import app.popup.PopupInfo;
import app.popup.anim.PopupAnimation;
import app.popup.anim.PopupAnimator;
import app.popup.anim.PopupListener;
import app.popup.anim.PopupStatus;
import app.popup.anim.ScaleAlphaAnimator;
import app.popup.anim.ScrollAlphaAnimator;

/**
 * Base of all popups. show() adds the popup, full size, over its activity's window content;
 * after the first layout the content is placed as the kind says and animated in. Back and a tap
 * outside the content dismiss it when popupInfo allows; dismiss() animates it out and removes
 * it. popupInfo.animator receives the life-cycle callbacks.
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    /** Set while PopupManager keeps the content lifted above the soft keyboard. */
    public boolean hasMoveUp;
    /** Default animation time and shadow colour (the values of PopupConfig's defaults). */
    public static final int ANIMATION_DURATION = 300;
    public static final int MASK_COLOR = 0x55000000;
    public PopupAnimator popupContentAnimator;
    View implView;
    boolean created;
    boolean layoutPending;
    float downX;
    float downY;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable afterShow = this::onShowEnd;
    final Runnable afterDismiss = this::doAfterDismiss;
    final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            onBackKey();
        }
    };
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        if (layoutPending) {
            layoutPending = false;
            startShow();
        } else if (popupStatus == PopupStatus.Show) {
            PopupManager.moveUp(this);
        }
    };

    public BasePopupView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Layout inflated into the popup's container; 0 for none. */
    public int getImplLayoutId() {
        return 0;
    }

    /** The view that getImplLayoutId is inflated into. */
    protected ViewGroup getInnerContainer() {
        return this;
    }

    /** Inflates the impl layout into the container, once; views can be looked up from then on. */
    public void addInnerContent() {
        if (implView != null || getImplLayoutId() == 0) {
            return;
        }
        ViewGroup container = getInnerContainer();
        implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, false);
        container.addView(implView);
    }

    /** A container for the kind's content, measured no larger than getMaxWidth/getMaxHeight
     * where those are above 0. */
    protected FrameLayout newContainer() {
        return new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(limit(widthSpec, getMaxWidth()), limit(heightSpec, getMaxHeight()));
            }
        };
    }

    static int limit(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.getSize(spec) <= max ? spec : MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec));
    }

    /** Called once, on the first show, after the caller has set the popup's fields. */
    public void onCreate() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    public void applyTheme() {
        int night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_YES) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    public void applyDarkTheme() {
    }

    public void applyLightTheme() {
    }

    /** The laid-out, animated part of the popup; touches outside it count as outside. */
    public View getPopupContentView() {
        return getChildAt(0);
    }

    public View getPopupImplView() {
        return implView;
    }

    public int getMaxWidth() {
        return popupInfo == null ? 0 : popupInfo.maxWidth;
    }

    public int getMaxHeight() {
        return popupInfo == null ? 0 : popupInfo.maxHeight;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || isShow()) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        handler.removeCallbacks(afterDismiss);
        popupStatus = PopupStatus.Showing;
        addInnerContent();
        PopupListener listener = popupInfo.animator;
        if (!created) {
            created = true;
            onCreate();
            applyTheme();
            if (listener != null) {
                listener.onCreated(this);
            }
        }
        if (listener != null) {
            listener.beforeShow(this);
        }
        if (activity instanceof ComponentActivity && !backCallback.isEnabled()) {
            backCallback.setEnabled(true);
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        layoutPending = true;
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        } else {
            requestLayout();
        }
        return this;
    }

    /** Runs after the first layout of a show: places the content, then animates it in. */
    void startShow() {
        initAnimator();
        doShowAnimation();
        doAfterShow();
    }

    public int getAnimationDuration() {
        if (popupInfo != null && popupInfo.popupPosition == PopupAnimation.NoAnimation) {
            return 0;
        }
        return popupInfo != null && popupInfo.animationDuration >= 0 ? popupInfo.animationDuration : ANIMATION_DURATION;
    }

    /** The animation that popupInfo names, else the kind's own (defaultAnimator). */
    public PopupAnimator getPopupAnimator() {
        PopupAnimation animation = popupInfo == null ? null : popupInfo.popupPosition;
        if (animation == null) {
            return defaultAnimator();
        }
        switch (animation) {
            case NoAnimation:
                return null;
            case ScaleAlphaFromCenter:
                return new ScaleAlphaAnimator(getPopupContentView(), getAnimationDuration());
            default:
                return new ScrollAlphaAnimator(getPopupContentView(), getAnimationDuration(), animation);
        }
    }

    protected PopupAnimator defaultAnimator() {
        return null;
    }

    public void initAnimator() {
        popupContentAnimator = getPopupAnimator();
        if (popupContentAnimator != null) {
            popupContentAnimator.initAnimator();
        }
        setBackgroundColor(0);
    }

    public void doShowAnimation() {
        if (Boolean.TRUE.equals(popupInfo.hasShadowBg)) {
            animateShadow(0, MASK_COLOR);
        }
        if (popupContentAnimator != null) {
            popupContentAnimator.animateShow();
        }
    }

    public void doDismissAnimation() {
        if (Boolean.TRUE.equals(popupInfo.hasShadowBg)) {
            animateShadow(MASK_COLOR, 0);
        }
        if (popupContentAnimator != null) {
            popupContentAnimator.animateDismiss();
        }
    }

    void animateShadow(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.addUpdateListener(a -> setBackgroundColor((Integer) a.getAnimatedValue()));
        animator.setDuration(getAnimationDuration()).start();
    }

    /** Marks the popup shown once the show animation has run. */
    public void doAfterShow() {
        handler.removeCallbacks(afterShow);
        handler.postDelayed(afterShow, getAnimationDuration());
    }

    void onShowEnd() {
        if (popupStatus != PopupStatus.Showing) {
            return;
        }
        popupStatus = PopupStatus.Show;
        onShow();
        if (popupInfo.animator != null) {
            popupInfo.animator.onShow(this);
        }
        focusAndProcessBackPress();
    }

    /** Takes the focus when popupInfo.isDarkTheme asks for it, so that keys reach the popup. */
    public void focusAndProcessBackPress() {
        if (popupInfo.isDarkTheme) {
            setFocusableInTouchMode(true);
            if (findFocus() == null) {
                requestFocus();
            }
        }
    }

    /** Back, while the popup shows: the listener may take it; otherwise it dismisses the popup
     * when dismissOnBackPressed. Either way it goes no further. */
    void onBackKey() {
        PopupListener listener = popupInfo.animator;
        if (isShow() && (listener == null || !listener.onBackPressed(this)) && Boolean.TRUE.equals(popupInfo.dismissOnBackPressed)) {
            dismiss();
        }
    }

    /** Back for activities without an OnBackPressedDispatcher, while the popup has the focus. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !(getActivity() instanceof ComponentActivity)) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isShow() {
        return popupStatus == PopupStatus.Showing || popupStatus == PopupStatus.Show;
    }

    public static boolean isShow(BasePopupView popupView) {
        return popupView != null && popupView.isShow();
    }

    public boolean isDismiss() {
        return popupStatus == PopupStatus.Dismiss;
    }

    public void toggle() {
        if (isShow()) {
            dismiss();
        } else {
            show();
        }
    }

    public void dismiss() {
        handler.removeCallbacks(afterShow);
        layoutPending = false;
        if (!isShow()) {
            return;
        }
        popupStatus = PopupStatus.Dismissing;
        if (popupInfo.animator != null) {
            popupInfo.animator.beforeDismiss(this);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        doDismissAnimation();
        handler.postDelayed(afterDismiss, getAnimationDuration());
    }

    void doAfterDismiss() {
        popupStatus = PopupStatus.Dismiss;
        onDismiss();
        if (popupInfo.animator != null) {
            popupInfo.animator.onDismiss(this);
        }
        backCallback.setEnabled(false);
        backCallback.remove();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Touches that no content view took: outside taps dismiss when dismissOnTouchOutside; with
     * isTouchThrough the touch also goes on to the activity below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getPopupContentView();
        if (content != null && isInside(content, event)) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && isShow()) {
            if (popupInfo.animator != null) {
                popupInfo.animator.onClickOutside(this);
            }
            if (Boolean.TRUE.equals(popupInfo.dismissOnTouchOutside)) {
                dismiss();
            }
        }
        Activity activity = getActivity();
        if (popupInfo.isTouchThrough && activity != null) {
            View below = activity.findViewById(android.R.id.content);
            int[] at = new int[2];
            below.getLocationOnScreen(at);
            MotionEvent passed = MotionEvent.obtain(event);
            passed.setLocation(event.getRawX() - at[0], event.getRawY() - at[1]);
            below.dispatchTouchEvent(passed);
            passed.recycle();
        }
        return true;
    }

    static boolean isInside(View view, MotionEvent event) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= at[0] && x < at[0] + view.getWidth() && y >= at[1] && y < at[1] + view.getHeight();
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
    }

    /** Left edge of the activity's content in its window (non-zero beside a cut-out or in
     * multi-window). */
    public int getActivityContentLeft() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        int[] at = new int[2];
        activity.getWindow().getDecorView().findViewById(android.R.id.content).getLocationInWindow(at);
        return at[0];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
