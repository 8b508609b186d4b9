package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;

import app.files.NetworkUtils;

/**
 * Background job that fetches a picture from the web and shows it in an ImageView; the sniff
 * popup loads its rows' thumbnails and the image viewer its web pictures (kind 8) with it. A
 * failed fetch leaves the view as it was.
 */
public final class ImageLoadTask implements Runnable {
    public final String url;
    public final int kind;
    public final ImageView target;

    public ImageLoadTask(String url, int kind, ImageView target) {
        this.url = url;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection conn = NetworkUtils.followRedirects(url);
            if (conn == null) {
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    target.post(() -> target.setImageBitmap(bitmap));
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Unreachable or not a picture: the row keeps its placeholder.
        }
    }
}
