/*
 * Resizes the folder-suggestion list. With ten or fewer entries it wraps its content. With more it
 * gets a fixed height of ten rows, measured from its first child.
 */
package app.allapps.menu;

import android.view.View;
import android.view.ViewGroup;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public final class ResizeListTask implements Runnable {

    private final AllAppsContainerView container;

    public ResizeListTask(AllAppsContainerView c) {
        this.container = c;
    }

    public final void run() {
        if (container.folderSuggestionList == null || container.folderSuggestions == null) {
            return;
        }
        int size = container.folderSuggestions.size();
        if (size <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = container.folderSuggestionList.getLayoutParams();
        if (params == null) {
            return;
        }
        if (size <= 10) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; params are set again only when the height
            // changes, to avoid needless relayouts.
            if (params.height != -2) {
                params.height = -2;
                container.folderSuggestionList.setLayoutParams(params);
            }
            return;
        }
        // More than ten entries: cap the list at ten rows
        View firstChild = container.folderSuggestionList.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        // The first row's height is 0 before layout, in which case the resize is skipped.
        int rowHeight = firstChild.getHeight();
        if (rowHeight <= 0) {
            return;
        }
        // For example, 48px rows give a 480px list, and later entries scroll.
        int targetHeight = rowHeight * 10;
        if (params.height != targetHeight) {
            params.height = targetHeight;
            container.folderSuggestionList.setLayoutParams(params);
        }
    }
}
