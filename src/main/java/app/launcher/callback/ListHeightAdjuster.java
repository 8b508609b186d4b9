/*
 * Caps the height of the launcher's popup list. With ten or fewer items the list wraps its
 * content; with more, it is fixed at ten times the first row's height. It returns without change
 * whenever the list view, item list, items or layout params are missing.
 */
package app.launcher.callback;

import android.view.View;
import android.view.ViewGroup;

import com.alvaza.browser.launcher3.Launcher;

import java.util.ArrayList;

public final class ListHeightAdjuster implements Runnable {

    public final Launcher launcher;

    public ListHeightAdjuster(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        if (launcher.popupListView == null) {
            return;
        }
        final ArrayList list = launcher.popupListItems;
        if (list == null) {
            return;
        }
        final int count = list.size();
        if (count <= 0) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = launcher.popupListView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        if (count <= 10) {
            // 不足10条，使用自动高度
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                launcher.popupListView.setLayoutParams(layoutParams);
            }
        } else {
            // 超过10条，固定高度为10条的高度
            final View itemView = launcher.popupListView.getChildAt(0);
            if (itemView == null) {
                return;
            }
            final int itemHeight = itemView.getHeight();
            if (itemHeight <= 0) {
                return;
            }
            final int targetHeight = itemHeight * 10;
            if (layoutParams.height != targetHeight) {
                layoutParams.height = targetHeight;
                launcher.popupListView.setLayoutParams(layoutParams);
            }
        }
    }
}
