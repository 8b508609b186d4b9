/*
 * Draws a folder's home-screen icon as a bitmap and acts as a drop target that hands every check
 * and drop to the folder panel it creates once in its constructor. The preview lays up to the
 * first four items of the folder's contents, in list order rather than sorted, two by two on a
 * translucent rounded square. The hit rectangle is measured against the drag layer, as the folder
 * panel does it.
 */
package com.alvaza.browser.launcher3.folder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.dragndrop.DragController;
import com.alvaza.browser.launcher3.Launcher;

import iteminfo.FolderItem;

/**
 * A folder on the home screen: the icons of its first four shortcuts on a backdrop. A tap opens
 * its folder; a shortcut dropped on it goes into the folder.
 */
public class FolderIcon extends BubbleTextView implements DropTarget {
    /**
     * White at partial alpha, so the surface below shows through the backdrop.
     */
    public static final int BACKDROP_COLOR = 0x66FFFFFF;

    public final Launcher launcher;
    public final FolderItem info;
    public final Folder folder;
    public DragController dragController;

    public FolderIcon(Launcher launcher, FolderItem info) {
        super(launcher);
        this.launcher = launcher;
        this.info = info;
        this.folder = new Folder(launcher, info);
    }

    /**
     * The folder's icon: up to four shortcut icons, two by two, on a round-cornered backdrop.
     */
    public Drawable createPreview(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(BACKDROP_COLOR);
        // The corner radius is a fifth of the side.
        canvas.drawRoundRect(0, 0, size, size, size / 5f, size / 5f, paint);
        int cell = size / 2;
        // Each icon gets a quarter of the square, shrunk by an inset on every side: at size 120,
        // cell is 60 and inset 10, so the fourth icon fills (70, 70) to (110, 110).
        int inset = size / 12;
        for (int i = 0; i < Math.min(4, info.contents.size()); i++) {
            Drawable icon = launcher.workspace.getIcon(info.contents.get(i));
            int left = (i % 2) * cell;
            int top = (i / 2) * cell;
            icon.setBounds(left + inset, top + inset, left + cell - inset, top + cell - inset);
            icon.draw(canvas);
        }
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are enabled only while the view and all its ancestors are visible.
        return isShown();
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Acceptance is the folder's, so only app items are taken here.
        return folder.acceptDrop(d);
    }

    @Override
    public void onDrop(DragObject d) {
        // The folder's drop handler also calls its close, which removes the panel from the drag
        // layer.
        folder.onDrop(d);
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        launcher.dragLayer.getDescendantRectRelativeToSelf(this, outRect);
    }
}
