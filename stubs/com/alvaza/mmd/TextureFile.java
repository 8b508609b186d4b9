// Stand-in for the MMD engine's texture preloader (engine code, not served): preloads nothing.
package com.alvaza.mmd;

import java.util.ArrayList;

public class TextureFile {
    public static void clearPreloadedUnder(String dir) {
    }

    public static void preloadBitmaps(ArrayList<String> paths) {
    }
}
