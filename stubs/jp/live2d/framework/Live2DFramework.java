// Stand-in for the Cubism 2 framework's platform holder (outside code, not served).
package jp.live2d.framework;

public class Live2DFramework {
    private static IPlatformManager platformManager;

    public static void setPlatformManager(IPlatformManager manager) { platformManager = manager; }

    public static IPlatformManager getPlatformManager() { return platformManager; }
}
