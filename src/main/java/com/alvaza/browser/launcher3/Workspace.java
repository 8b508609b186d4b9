package com.alvaza.browser.launcher3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.wallpaper.Live2dWallpaperLayerView;

/**
 * The home screens, one page per screen, with the multi-screen wallpaper layer (a model per page)
 * beneath them. WallpaperManager2 switches the layer on in multi-screen mode.
 */
public class Workspace extends FrameLayout {
    public int currentPage;
    public Live2dWallpaperLayerView live2dLayer;
    // The dots under the pages that mark the current one
    public View pageIndicator;

    public Workspace(Context context) {
        super(context);
    }

    public int getPageCount() {
        return getChildCount() - (live2dLayer != null ? 1 : 0);
    }

    public View getPageIndicator() {
        return pageIndicator;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void snapToPage(int page) {
        currentPage = page;
        invalidate();
    }

    public int getScrollForPage(int index) {
        return index * getWidth();
    }

    public void setLive2DMultiPersonLayerEnabled(boolean enabled) {
        if (enabled && live2dLayer == null) {
            live2dLayer = new Live2dWallpaperLayerView((Launcher) getContext());
            addView(live2dLayer, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            live2dLayer.startLive2dPage(currentPage, getPageCount());
            live2dLayer.onResumeView();
        } else if (!enabled && live2dLayer != null) {
            live2dLayer.releaseViews();
            removeView(live2dLayer);
            live2dLayer = null;
        }
    }

    public void setLive2DMultiPersonLayerSuspended(boolean suspended) {
        if (live2dLayer == null) return;
        if (suspended) {
            live2dLayer.onPauseView();
        } else {
            live2dLayer.onResumeView();
        }
    }
}
