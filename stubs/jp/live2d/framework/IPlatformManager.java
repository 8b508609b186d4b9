// Stand-in for the Cubism 2 framework's platform interface (outside code, not served).
package jp.live2d.framework;

import model.ModelBase;

public interface IPlatformManager {
    byte[] loadBytes(String path);

    ModelBase loadLive2DModel(String path);

    void loadTexture(ModelBase model, int no, String path);
}
