package com.alvaza.browser;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription,
 * which SDK 35 lacks, so WallpaperManager cannot load there. This empty shadow replaces it (see
 * robolectric.properties): the framework's WallpaperManager runs against Robolectric's services.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
}
