package app.screen;

import android.view.View;

public final class ScreenSelectClickListener implements View.OnClickListener {
    public final ScreenSelectHolder holder;
    public final int position;

    public ScreenSelectClickListener(ScreenSelectHolder screenSelectHolder, int i) {
        this.holder = screenSelectHolder;
        this.position = i;
    }

    /**
     * Records the tapped position as selected, then asks the owner to refresh so the new selection
     * is drawn.
     */
    @Override
    public final void onClick(View view) {
        ScreenSelectHolder screenSelectHolder = this.holder;
        screenSelectHolder.selectedIndex = this.position;
        screenSelectHolder.owner.refresh();
    }
}
