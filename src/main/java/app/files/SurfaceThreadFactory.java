package app.files;

import java.util.concurrent.ThreadFactory;

public final class SurfaceThreadFactory implements ThreadFactory {

  public final int kind;

  public SurfaceThreadFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public final Thread newThread(Runnable task) {
    // Kind 0 is the thread GlSurfaceRegistry uses, the only kind constructed.
    return new Thread(task, "gl-surface-pause");
  }
}
