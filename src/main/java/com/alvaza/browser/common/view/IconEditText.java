/*
 * Extends EditText so that its four compound drawables act as tappable icons, which a text watcher
 * shows or hides. layoutIcons copies the displayed drawables into the public fields, sizes each to
 * a square of ViewUtils.dpToPx(iconSize) pixels and puts them back, so the fields still hold the
 * icons while the view shows none. The constructor, textWatcher and setDrawableVisible switch the
 * view between those fields and no drawables. onTouchEvent hit-tests the drawables still shown and
 * clears the text on a right-icon press. Two other overrides reach the framework editor by
 * reflection and catch one drawing failure.
 */
package com.alvaza.browser.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.files.ViewUtils;

public class IconEditText extends EditText {
    /**
     * Last known icon for each side; passing nulls to setCompoundDrawables on the view leaves
     * these untouched, which is how hidden icons come back.
     */
    public Drawable drawableLeft, drawableTop, drawableRight, drawableBottom;
    /**
     * Position of the most recent ACTION_DOWN, rounded to whole pixels and kept after the event
     * ends.
     */
    public int touchX = 0, touchY;
    /**
     * The constructor never sets this, so it starts false; it decides both what setDrawableVisible
     * shows and whether typing brings the icons back.
     */
    public boolean drawableVisible;
    /**
     * Icon edge in dp, before ViewUtils.dpToPx; a new value takes effect only through setIconSize,
     * which reruns layoutIcons.
     */
    public int iconSize = 20;

    /**
     * Starts as an empty instance rather than null, so the icon-hit checks in onTouchEvent pass
     * unless null is set later.
     */
    public OnIconClickListener iconClickListener = new OnIconClickListener() {
    };

    public IconEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"ResourceAsColor", "ResourceType"})
    public IconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutIcons();
        // drawableVisible is still false here, so a new view shows no icons until
        // setDrawableVisible(true), or until text arrives once the flag is true.
        if (!drawableVisible) {
            setCompoundDrawables(null, null, null, null);
        }
    }

    public final void layoutIcons() {
        Drawable[] tmp = getCompoundDrawables();
        // A null slot keeps the stored field, so after the icons were hidden by passing nulls,
        // this call restores them instead of losing them.
        drawableLeft = tmp[0] == null ? drawableLeft : tmp[0];
        drawableTop = tmp[1] == null ? drawableTop : tmp[1];
        drawableRight = tmp[2] == null ? drawableRight : tmp[2];
        drawableBottom = tmp[3] == null ? drawableBottom : tmp[3];
        // All four icons get the same h-by-h square anchored at 0,0, and the hit tests in
        // onTouchEvent rely on that origin.
        int h = ViewUtils.dpToPx(iconSize);
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, h, h);
            // Only a right icon makes the view react to text changes; without one the watcher
            // returns at once anyway.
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
        // Shows every stored icon whatever drawableVisible says, so setIconSize shows them too.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    /**
     * Forces the editor's selection controller to be created through reflection.
     * Any failure is ignored.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Reads TextView's private mEditor; if that field or the names below are not found,
            // the reflection exception lands in the catch and the view goes on as a plain
            // EditText.
            java.lang.reflect.Field f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            Object editor = f.get(this);
            if (editor != null) {
                // Pre-init selection controller
                java.lang.reflect.Field fc = editor.getClass().getDeclaredField("mSelectionController");
                fc.setAccessible(true);
                Object controller = fc.get(editor);
                // The method is invoked only while the field is still null, and its return value
                // is not used.
                if (controller == null) {
                    java.lang.reflect.Method m = editor.getClass().getDeclaredMethod("getSelectionController");
                    m.setAccessible(true);
                    m.invoke(editor);
                }
            }
        } catch (Exception ignored) {
            // non-fatal
        }
    }

    /**
     * Swallows a NullPointerException thrown from the framework's
     * SelectionModifierCursorController while drawing; any other NPE is rethrown.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (NullPointerException npe) {
            // Only swallow the Editor's email-popup NPE, otherwise rethrow.
            StackTraceElement top = npe.getStackTrace() != null && npe.getStackTrace().length > 0
                    ? npe.getStackTrace()[0] : null;
            // Only the frame where the exception was thrown is checked, and contains also matches
            // nested names such as Editor$SelectionModifierCursorController; an NPE thrown in a
            // method this controller calls has a different top frame and is rethrown.
            if (top != null && top.getClassName().contains("SelectionModifierCursorController")) {
                Log.w("IconEditText", "swallowed Editor email-popup NPE", npe);
            } else {
                throw npe;
            }
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Empty text hides all four icons, not only the right one. Any non-empty text shows
            // the stored icons again while drawableVisible is true.
            if (drawableRight == null) {
                return;
            }
            if (text != null && text.length() > 0 && drawableVisible) {
                setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
            } else {
                // The setText("") in onTouchEvent arrives here with length zero and hides all four
                // icons.
                setCompoundDrawables(null, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only presses are tested; moves and ups go straight to super. Checks run left, right,
        // top, bottom, and the first hit wins.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = Math.round(event.getX());
            touchY = Math.round(event.getY());
            Drawable dr = getCompoundDrawables()[2];
            Drawable dl = getCompoundDrawables()[0];
            Drawable dt = getCompoundDrawables()[1];
            Drawable dto = getCompoundDrawables()[3];
            int tw = getWidth();
            int th = getHeight();
            // Centre of the area inside the total padding, which includes the room the compound
            // drawables take up.
            int tcx = (tw - getTotalPaddingLeft() - getTotalPaddingRight()) / 2 + getTotalPaddingLeft();
            int tcy = (th - getTotalPaddingTop() - getTotalPaddingBottom()) / 2 + getTotalPaddingTop();
            /*
             * touch to the left icon button
             */
            if (dl != null) {
                Rect rect = dl.getBounds();
                // With h 60 and tcy 100, touchY 71 maps to 59 (inside) and touchY 70 maps to 60
                // (outside, since Rect.contains excludes the bottom edge), so the band is touchY
                // 71 to 130; x must fall within h pixels right of the left padding.
                if (rect.contains(touchX - getPaddingLeft(), tcy - touchY + rect.height() / 2) && iconClickListener != null) {
                    // "click"
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
            /*
             * touch to the right icon button
             */
            if (dr != null) {
                Rect rect = dr.getBounds();
                // With tw 500, h 60 and right padding 20, touchX 420 maps to 0 and 479 maps to 59,
                // so the icon column is 420 to 479, just inside the right padding.
                if (rect.contains(touchX - tw + rect.right + getPaddingRight(), tcy - touchY + rect.height() / 2)) {
                    // "click"
                    if (iconClickListener != null) {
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
                // x is a band h wide centred on tcx; y counts down from the top padding.
                if (rect.contains(tcx - touchX + rect.width() / 2, touchY - getPaddingTop()) && iconClickListener != null) {
                    // "click"
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
            /*
             * touch to the bottom icon button
             */
            if (dto != null) {
                Rect rect = dto.getBounds();
                // y is 0 at th minus bottom padding minus h, so the band ends at the bottom
                // padding.
                if (rect.contains(tcx - touchX + rect.width() / 2, rect.height() + touchY - th + getPaddingBottom()) && iconClickListener != null) {
                    // "click"
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows or hides all four icons at once without touching the fields, so switching back
     * restores the same icons.
     */
    public void setDrawableVisible(boolean drawableVisible) {
        this.drawableVisible = drawableVisible;
        if (drawableVisible) {
            setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        layoutIcons();
    }


    /*
     * click to the icon callback
     */
    public interface OnIconClickListener {
    }

    /**
     * Passing null turns off all four icon hits, so every press reaches super.
     */
    public void setOnIconClickListener(OnIconClickListener listener) {
        this.iconClickListener = listener;
    }
}
