/*
 * Contract for a popup that reports visibility and accepts thumbnail-update notices per model
 * directory.
 */
package com.alvaza.browser.live2d;

import androidx.annotation.Nullable;

public interface Live2dModelPopupHost {

    boolean isShow();

    void notifyThumbnailFileUpdated(@Nullable String dirName);
}
