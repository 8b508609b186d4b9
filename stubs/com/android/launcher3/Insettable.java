// Stand-in for Launcher3's Insettable (AOSP launcher, not served): a view that takes the window insets.
package com.android.launcher3;

import android.graphics.Rect;

public interface Insettable {
    void setInsets(Rect insets);
}
