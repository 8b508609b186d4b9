/*
 * Full-screen container that takes Launcher insets and passes them on to its children.
 * dispatchApplyWindowInsets caches the latest WindowInsets. On API 30 and above, setInsets uses
 * that cache to fill a zero top or bottom from the status and navigation bars, then falls back to
 * fixed defaults. The result is copied into insets and dispatched through
 * InsettableFrameLayout.dispatchInsets.
 */
package com.alvaza.browser.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.files.ToastUtils;

import com.android.launcher3.Insettable;
import com.android.launcher3.InsettableFrameLayout;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.history.ScrollListener;

public class WebContainerView extends RelativeLayout
        implements Insettable, ScrollListener {

    public Rect insets = new Rect();

    public WindowInsets windowInsets;

    public WebContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WebContainerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Launcher.getLauncher(context);
    }

    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
    }

    @Override
    public final WindowInsets dispatchApplyWindowInsets(WindowInsets windowInsets) {
        // The insets are cached before super so a later setInsets sees this pass. Before the first
        // dispatch the field is null and only the fixed defaults apply.
        this.windowInsets = windowInsets;
        return super.dispatchApplyWindowInsets(windowInsets);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void getDrawingRect(Rect rect) {
        super.getDrawingRect(rect);
        // The rect is shifted by translationY truncated to an int, so a view translated by 120.7
        // px reports a drawing area starting 120 px lower.
        rect.offset(0, (int) getTranslationY());
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LinearLayout toolbar = findViewById(R.id.toolbar_layout);
        LinearLayout newTabNavBar = findViewById(R.id.new_tab_nav_bar);
    }

    @Override
    public void setInsets(Rect rect) {
        // The caller's rect is changed in place. Example: an all-zero rect with a 63 px status bar
        // and a 0 px navigation bar gets top 63, then bottom falls through to the default 44.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (this.windowInsets != null) {
                int statusBarTop = this.windowInsets.getInsets(WindowInsets.Type.statusBars()).top;
                int navigationBarBottom = this.windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                if (rect.top == 0) {
                    rect.top = statusBarTop;
                }
                if (rect.bottom == 0) {
                    rect.bottom = navigationBarBottom;
                }
            }
        }
        rect.top = rect.top == 0 ? 80 : rect.top;
        rect.bottom = rect.bottom == 0 ? 44 : rect.bottom;
        // The identity check skips the copy when the caller passed this view's own insets object.
        if (rect != this.insets) {
            this.insets.set(rect);
        }
        ToastUtils.getScreenHeight();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        InsettableFrameLayout.dispatchInsets(this, rect);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }
}
