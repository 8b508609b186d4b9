package app.files;

import com.alvaza.browser.mmd.MmdModelLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

  /* Selects which named thread this factory produces:
     0 -> daemon texture pre-downscale thread, other -> mmd engine load. */
  public final int kind;

  public NamedThreadFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public final Thread newThread(Runnable task) {
    // Any kind other than 0 gives a non-daemon "mmd-engine-load" thread.
    switch (kind) {
      case 0: {
        Thread t = new Thread(task, "TexturePreDownscale");
        // Daemon, so a pending pre-downscale task does not keep the process alive.
        t.setDaemon(true);
        return t;
      }
      default: {
        ExecutorService executor = MmdModelLoader.BUILD_EXECUTOR;
        return new Thread(task, "mmd-engine-load");
      }
    }
  }
}
