/*
 * Creates threads by kind: 0 gives a plain thread named gl-surface-pause, 1 delegates to
 * LAppTextureManager.createDecodeThread, and any other value delegates to
 * Live2dMainActivity.createThread.
 */
package app.files;

import com.alvaza.browser.live2d.LAppTextureManager;
import com.alvaza.browser.live2d.Live2dMainActivity;

import java.util.concurrent.ThreadFactory;

public final class SurfaceThreadFactory implements ThreadFactory {

  public final int kind;

  public SurfaceThreadFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public final Thread newThread(Runnable task) {
    switch (kind) {
      case 0:
        return new Thread(task, "gl-surface-pause");
      case 1:
        return LAppTextureManager.createDecodeThread(task);
      default:
        return Live2dMainActivity.createThread(task);
    }
  }
}
