// Stand-in for the Cubism 2 core's debug flags (proprietary engine, not served).
package model;

public class Debug {
    public static boolean L2D_VERBOSE = false;
    public static boolean L2D_TARGET_ANDROID = true;
    public static boolean L2D_TARGET_JOGL = false;
    public static int errorCode;
}
