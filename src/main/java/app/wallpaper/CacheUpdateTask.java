/*
 * A Runnable whose kind field picks the work done in run. Kind 0 preloads the current page scene
 * and the cache scenes for pages first and first + 1, then fades in page first. Kind 1 preloads
 * only the cache scenes for first, and kind 2 preloads adjacent model scenes around first. first
 * and second are passed as given, and any other kind does nothing.
 */
package app.wallpaper;

/**
 * Runs one of several deferred tasks on a {@link Live2dWallpaperLayerView}, chosen by {@code kind}.
 */
public final class CacheUpdateTask implements Runnable {
    public final int kind;
    /**
     * Declared as Object; only the cast inside run ties it to Live2dWallpaperLayerView.
     */
    public final Object target;
    public final int first;
    public final int second;

    public CacheUpdateTask(Object target, int first, int second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final void run() {
        // Kinds 0 to 2 need a Live2dWallpaperLayerView target. The casts sit outside the try
        // blocks, so a wrong target type throws.
        switch (kind) {
            case 0: {
                Live2dWallpaperLayerView view = (Live2dWallpaperLayerView) target;
                int first = this.first;
                int second = this.second;
                // Scenes are requested before tryFadeIn(first). A throw in any step skips the
                // steps after it, including the fade-in.
                try {
                    Live2dWallpaperLayerView.preloadCurrentPageScene(first, second);
                    Live2dWallpaperLayerView.preloadCacheScenes(first, second);
                    Live2dWallpaperLayerView.preloadCacheScenes(first + 1, second);
                    view.tryFadeIn(first);
                } catch (Throwable ignored) {
                }
                return;
            }
            case 1: {
                Live2dWallpaperLayerView view = (Live2dWallpaperLayerView) target;
                int first = this.first;
                int second = this.second;
                try {
                    Live2dWallpaperLayerView.preloadCacheScenes(first, second);
                } catch (Throwable ignored) {
                }
                return;
            }
            case 2: {
                Live2dWallpaperLayerView view = (Live2dWallpaperLayerView) target;
                int first = this.first;
                int second = this.second;
                try {
                    view.preloadAdjacentModel3Scenes(first, second);
                } catch (Throwable ignored) {
                }
                return;
            }
        }
    }
}
