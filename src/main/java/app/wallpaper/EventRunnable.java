/*
 * Asks the layer view to preload Live2D scenes by page index, with every error swallowed. Action 0
 * preloads the scenes adjacent to index, then the cached scenes for the next page. Any other
 * action preloads only the current page's scene. Both paths pass index and param through
 * unchanged.
 */
package app.wallpaper;

public final class EventRunnable implements Runnable {

    public final int action;

    public final Live2dWallpaperLayerView view;

    public final int index;

    public final int param;

    /**
     * The argument order is index, param, then action, which differs from the field order; callers
     * must pass the action code last.
     */
    public EventRunnable(Live2dWallpaperLayerView live2dWallpaperLayerView, int index, int param, int action) {
        this.action = action;
        this.view = live2dWallpaperLayerView;
        this.index = index;
        this.param = param;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                Live2dWallpaperLayerView live2dWallpaperLayerView = this.view;
                int index = this.index;
                int param = this.param;
                // getClass() throws NullPointerException when the view is null, before the try
                // block.
                live2dWallpaperLayerView.getClass();
                try {
                    live2dWallpaperLayerView.preloadAdjacentModel3Scenes(index, param);
                    // Preloads the page after the given index, for example page 4 for index 3. If
                    // preloadAdjacentModel3Scenes throws, this call is skipped.
                    Live2dWallpaperLayerView.preloadCacheScenes(index + 1, param);
                    return;
                } catch (Throwable e) {
                    return;
                }
            default:
                Live2dWallpaperLayerView live2dWallpaperLayerView2 = this.view;
                int targetIndex = this.index;
                int targetParam = this.param;
                // getClass() only null-checks the view; the preload below is static and does not
                // use the instance.
                live2dWallpaperLayerView2.getClass();
                try {
                    Live2dWallpaperLayerView.preloadCurrentPageScene(targetIndex, targetParam);
                    return;
                } catch (Throwable e) {
                    return;
                }
        }
    }
}
