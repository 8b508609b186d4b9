package t1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Background job that decodes a picture file (with the given decode options, null for the defaults)
 * and shows it in an ImageView; the image viewer opens local files with it (kind 1). A file that is
 * no picture leaves the view as it was.
 */
public final class LocalImageTask implements Runnable {
    public final File file;
    public final BitmapFactory.Options options;
    public final String path;
    public final ImageView target;
    public final int kind;

    public LocalImageTask(File file, BitmapFactory.Options options, String path, ImageView target, int kind) {
        this.file = file;
        this.options = options;
        this.path = path;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap != null) {
            target.post(() -> target.setImageBitmap(bitmap));
        }
    }
}
