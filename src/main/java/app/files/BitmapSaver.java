package app.files;

import android.graphics.Bitmap;

import com.alvaza.browser.launcher3.Launcher;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapSaver implements Runnable {
  public final String key;
  public final Bitmap bitmap;

  @Override
  public final void run() {
    String iconKey = NetworkUtils.getFaviconKey(key);
    if (StringUtils.isEmpty(iconKey)) {
      return;
    }
    // The key leaves the pending set before writing, even when the file already exists or the
    // write fails.
    Launcher.pendingIconKeys.remove(iconKey);
    String path = NetworkUtils.getIconCachePath(iconKey);
    File file = new File(path);
    // An existing icon file is never overwritten.
    if (!file.exists()) {
      try {
        FileOutputStream fos = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  public BitmapSaver(String key, Bitmap bitmap) {
    this.key = key;
    this.bitmap = bitmap;
  }
}
