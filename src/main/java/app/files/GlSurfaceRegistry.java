package app.files;

import android.opengl.GLSurfaceView;

import androidx.activity.k_2;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Tracks GL surface views handed to the single background pause thread
   (held weakly); resume() drops a view and resumes it on the caller's thread. */
public final class GlSurfaceRegistry {

  /**
   * A single thread, so tasks for registered views run one at a time in submission order.
   */
  public static final ExecutorService executor =
      Executors.newSingleThreadExecutor(new SurfaceThreadFactory(0));

  /**
   * Weak keys let a discarded view be collected without unregistering. The synchronized wrapper
   * lets register and resume run on different threads.
   */
  public static final Map<GLSurfaceView, Boolean> activeViews =
      Collections.synchronizedMap(new WeakHashMap<GLSurfaceView, Boolean>());

  public static void register(GLSurfaceView view) {
    if (view == null) {
      return;
    }
    activeViews.put(view, Boolean.TRUE);
    executor.execute(new k_2(9, view));
  }

  public static void resume(GLSurfaceView view) {
    if (view == null) {
      return;
    }
    // Removed before onResume, so the view is untracked even if resuming throws; such errors are
    // swallowed.
    activeViews.remove(view);
    try {
      view.onResume();
    } catch (Throwable t) {
    }
  }
}
