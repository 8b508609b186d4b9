/*
 * Text view that draws an outline around its glyphs. When the stroke width is positive, onDraw
 * first renders the layout with a stroke paint in strokeColor, then restores the paint and lets
 * the normal draw fill the text on top of the outline.
 */
package com.alvaza.browser.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.files.ViewUtils;

import com.dahai.browser.R;

public class StrokeTextView extends AppCompatTextView {

    /**
     * The order of the attributes fixes indexes 0 and 1 as they are read in the constructor.
     */
    public static final int[] STROKE_STYLEABLE = {R.attr.strokeColor, R.attr.strokeWidth};
    public int strokeColor = 0;
    /**
     * The 3 is replaced in the constructor by the attribute value, which defaults to 0, so there
     * is no outline unless the attribute or setter supplies one.
     */
    public int strokeWidth = 3;

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, STROKE_STYLEABLE, defStyle, 0);

        strokeColor = typedArray.getColor(0, Color.BLACK);
        // Read as a plain int and used as pixels, unlike setStrokeWidth, which converts from dp.
        strokeWidth = typedArray.getInt(1, 0);
        typedArray.recycle();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Before a layout exists there is nothing to outline, so the plain draw runs.
        if (getLayout() == null) {
            super.onDraw(canvas);
            return;
        }

        // This paint is the same one super.onDraw fills with, so its color and style are saved and
        // restored; the stroke width goes back to 0 rather than to a saved value.
        TextPaint paint = getLayout().getPaint();
        int myColor = paint.getColor();
        Paint.Style myStyle = paint.getStyle();

        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);//这里可以自己配置参数
            paint.setStyle(Paint.Style.STROKE);
            getLayout().draw(canvas);
        }

        paint.setColor(myColor);
        paint.setStrokeWidth(0);
        paint.setStyle(myStyle);
        super.onDraw(canvas);
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    /**
     * 设置描边宽度
     */
    public void setStrokeWidth(int width) {
        strokeWidth = ViewUtils.dpToPx(width);
        invalidate();
    }

}
