/*
 * Gives an AppCompatTextView the same tappable-icon behaviour, with the show/hide flag and the
 * icon size read from styled attributes. Its setCompoundDrawables override copies every argument
 * into the public fields, so the code that hides icons calls the super method directly to keep
 * them. layoutIcons captures and sizes the drawables, textWatcher shows them when there is text
 * and hides them when there is none, and onTouchEvent hit-tests the shown icons and clears the
 * text on a right-icon press.
 */
package com.alvaza.browser.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.files.ViewUtils;

import app.util2.Clock2;

public class IconTextView extends AppCompatTextView {
    /**
     * Overwritten by every call to this class's setCompoundDrawables, nulls included.
     */
    public Drawable drawableLeft, drawableTop, drawableRight, drawableBottom;
    public int touchX = 0, touchY;
    public boolean drawableVisible;
    /**
     * Default size; layoutIcons in the constructor runs while this value is still in place.
     */
    public int iconSize = 24;

    public OnIconClickListener iconClickListener = new OnIconClickListener() {
    };

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"ResourceAsColor", "ResourceType"})
    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs with iconSize still 24; the size read from the attributes below is applied only by
        // a later setIconSize.
        layoutIcons();
        // Index 0 of the styled attributes is read as the visibility flag and index 1 as the icon
        // size, each falling back to a default when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, Clock2.DRAWABLE_ATTRS);
        try {
            drawableVisible = a.getBoolean(0, false);
            iconSize = a.getInt(1, 24);
        } finally {
            // The TypedArray is recycled even if a read throws.
            a.recycle();
        }
        if (!drawableVisible) {
            // Calling super skips the override, so the fields keep the icons for
            // setDrawableVisible(true) or for typed text.
            super.setCompoundDrawables(null, null, null, null);
        }
    }

    public final void layoutIcons() {
        Drawable[] tmp = getCompoundDrawables();
        // A null slot keeps the stored field, so icons hidden through super are restored here.
        drawableLeft = tmp[0] == null ? drawableLeft : tmp[0];
        drawableTop = tmp[1] == null ? drawableTop : tmp[1];
        drawableRight = tmp[2] == null ? drawableRight : tmp[2];
        drawableBottom = tmp[3] == null ? drawableBottom : tmp[3];
        int h = ViewUtils.dpToPx(iconSize);
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, h, h);
            // Only a right icon makes the view react to text changes.
            addTextChangedListener(textWatcher);
        }
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, h, h);
        }
        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, h, h);
        }
        if (drawableBottom != null) {
            drawableBottom.setBounds(0, 0, h, h);
        }
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Clearing the text hides the icons; the fields keep them for the next character.
            if (drawableRight == null) {
                return;
            }
            // drawableVisible is not checked here, so any non-empty text shows the icons again,
            // even after setDrawableVisible(false).
            if (charSequence != null && charSequence.length() > 0) {
                setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
            } else {
                // Calling the outer class's super method bypasses the override, so the fields keep
                // the icons.
                IconTextView.super.setCompoundDrawables(null, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = Math.round(event.getX());
            touchY = Math.round(event.getY());
            Drawable dr = getCompoundDrawables()[2];
            Drawable dl = getCompoundDrawables()[0];
            Drawable dt = getCompoundDrawables()[1];
            Drawable dto = getCompoundDrawables()[3];
            int tw = getWidth();
            int th = getHeight();
            int tcx = (tw - getTotalPaddingLeft() - getTotalPaddingRight()) / 2 + getTotalPaddingLeft();
            // Centre of the area inside the total padding, including the room the drawables take
            // up; bounds from layoutIcons start at 0,0.
            int tcy = (th - getTotalPaddingTop() - getTotalPaddingBottom()) / 2 + getTotalPaddingTop();
            /*
             * touch to the left icon button
             */
            if (dl != null) {
                Rect rect = dl.getBounds();
                // With h 72 and tcy 100, touchY 65 maps to 71 (inside) and 64 maps to 72
                // (outside), so the band is touchY 65 to 136.
                if (rect.contains(touchX - getPaddingLeft(), tcy - touchY + rect.height() / 2) && iconClickListener != null) {
                    // Returning false on ACTION_DOWN keeps the press from super and drops the rest
                    // of the gesture.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
            /*
             * touch to the right icon button
             */
            if (dr != null) {
                Rect rect = dr.getBounds();
                // With tw 400, h 72 and right padding 10, touchX 318 maps to 0 and 389 maps to 71,
                // so the icon column ends just inside the right padding.
                if (rect.contains(touchX - tw + rect.right + getPaddingRight(), tcy - touchY + rect.height() / 2)) {
                    if (iconClickListener != null) {
                        // Clearing the text runs textWatcher, which hides every icon.
                        setText("");
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }
            /*
             * touch to the top icon button
             */
            if (dt != null) {
                Rect rect = dt.getBounds();
                if (rect.contains(tcx - touchX + rect.width() / 2, touchY - getPaddingTop()) && iconClickListener != null) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
            /*
             * touch to the bottom icon button
             */
            if (dto != null) {
                Rect rect = dto.getBounds();
                if (rect.contains(tcx - touchX + rect.width() / 2, rect.height() + touchY - th + getPaddingBottom()) && iconClickListener != null) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
        }
        // Reached for every action other than a press, and for presses that miss all icons.
        return super.onTouchEvent(event);
    }

    /**
     * Every call, including one with nulls, overwrites the fields. Hiding the icons goes past
     * this to the super method, so the fields keep them.
     */
    @Override
    public final void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        drawableLeft = left;
        drawableTop = top;
        drawableRight = right;
        drawableBottom = bottom;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Hiding goes through super so the fields survive; showing passes the fields back in
     * unchanged.
     */
    public void setDrawableVisible(boolean drawableVisible) {
        this.drawableVisible = drawableVisible;
        if (drawableVisible) {
            setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } else {
            super.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Resizes and shows every stored icon through layoutIcons, whatever drawableVisible says.
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        layoutIcons();
    }


    /*
     * 点击图标回调
     */
    public interface OnIconClickListener {
    }

    /**
     * A null listener turns off all icon hits.
     */
    public void setOnIconClickListener(OnIconClickListener listener) {
        this.iconClickListener = listener;
    }
}
