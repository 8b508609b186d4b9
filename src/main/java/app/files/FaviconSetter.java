/*
 * Posts its work to the main thread. There, the bitmap cached under cacheKey takes precedence over
 * the one passed in, and with neither, nothing is applied or reported.
 */
package app.files;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.history.BrowserView;
import app.history.FaviconTarget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/* Applies a fetched favicon bitmap (preferring the cached copy) to the
   associated ImageView, unless its tag rules it out, and notifies the
   favicon listener, both on the main thread. */
public final class FaviconSetter implements Runnable {
  public final Map cache;
  public final String cacheKey;
  public final Bitmap bitmap;
  public final ImageView view;
  public final BrowserView listener;

  @Override
  public final void run() {
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public final void run() {
        Bitmap result = (Bitmap) cache.get(cacheKey);
        if (result == null) {
          result = bitmap;
        }
        if (result == null) {
          return;
        }
        Bitmap target = result;

        View targetView = view;
        if (targetView != null) {
          // A Boolean false tag, or a String tag other than cacheKey, returns at once and skips
          // the listener too. For example, tag "b.com" with key "a.com" means the view now shows
          // another entry. A null or other tag lets the bitmap through.
          Object tag = targetView.getTag();
          if (tag instanceof Boolean) {
            if (!(Boolean) tag) {
              return;
            }
          } else if (tag instanceof String && !tag.equals(cacheKey)) {
            return;
          }
          view.setImageBitmap(target);
        }
        // The listener is still notified when view is null.
        BrowserView listener2 = listener;
        if (listener2 != null) {
          listener2.setFavicon(target);
        }
      }
    });
  }
  public FaviconSetter(Bitmap bitmap, ImageView view, FaviconTarget listener, String cacheKey, ConcurrentHashMap cache) {
    this.cache = cache;
    this.cacheKey = cacheKey;
    this.bitmap = bitmap;
    this.view = view;
    this.listener = listener;
  }
}
