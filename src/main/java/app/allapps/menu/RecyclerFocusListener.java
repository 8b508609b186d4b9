/*
 * When the watched view gains focus, passes that focus on to whichever recycler view the container
 * reports as active. Losing focus is ignored, and so is a null active view.
 */
package app.allapps.menu;

import android.view.View;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

/**
 * Focus listener that propagates container focus to the active recycler view.
 */
public final class RecyclerFocusListener implements View.OnFocusChangeListener {

    public final AllAppsContainerView container;

    public RecyclerFocusListener(AllAppsContainerView container) {
        this.container = container;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (container.getActiveRecyclerView() != null)
                container.getActiveRecyclerView().requestFocus();
        }
    }
}
