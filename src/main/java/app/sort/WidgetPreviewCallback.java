/*
 * Each delivered preview bitmap is wrapped in a BitmapInfo, then a WidgetPreviewDrawable, and that
 * new drawable is handed to the cell.
 */
package app.sort;

import android.graphics.Bitmap;

import com.android.launcher3.widget.WidgetCell;
import com.android.launcher3.widget.e_2;

import graphics.BitmapInfo;
import graphics.WidgetPreviewDrawable;

/**
 * Callback for receiving the preview bitmap and applying it to a {@link WidgetCell}
 */
public final class WidgetPreviewCallback implements e_2.a_2 {

    public final WidgetCell widget;

    public WidgetPreviewCallback(WidgetCell widget) {
        this.widget = widget;
    }

    @Override
    public final void a(Bitmap preview) {
        BitmapInfo info = new BitmapInfo(preview, 0, false);
        WidgetPreviewDrawable drawable = new WidgetPreviewDrawable(info, widget.r);
        widget.b(drawable);
    }
}
