/*
 * Draws a swatch of color: onDraw fills a rounded rectangle with it and outlines it in grey, and
 * setColor takes a ColorSwatch's hex value and redraws.
 */
package com.alvaza.browser.common.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.color.ColorSwatch;

/**
 * A swatch: a rounded square filled with the colour, outlined in grey so that light and
 * transparent colours still show.
 */
public class ColorPanelView extends View {
    final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF bounds = new RectF();
    public int color = Color.BLACK;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.GRAY);
        // The stroke width is one dp in pixels, for example 3 on a density-3 screen.
        border.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setColor(ColorSwatch swatch) {
        color = swatch.hex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps the outline
        // inside the view's edges.
        float inset = border.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Each corner radius is a sixth of the shorter side, for example 10 px on a 60 x 60
        // swatch.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        fill.setColor(color);
        canvas.drawRoundRect(bounds, radius, radius, fill);
        // The outline is drawn after the fill so it stays on top.
        canvas.drawRoundRect(bounds, radius, radius, border);
    }
}
