/*
 * Click handler bound to one position of screennav.ScreenNavAdapter, a class separate from this
 * package's adapter. A click stores the position as selectedIndex and then calls the owner's
 * refresh.
 */
package app.screen;

import android.view.View;

import screennav.ScreenNavAdapter;

public final class ScreenSelectClickListener implements View.OnClickListener {
    public final ScreenNavAdapter holder;
    public final int position;

    public ScreenSelectClickListener(ScreenNavAdapter screenSelectHolder, int i) {
        this.holder = screenSelectHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        ScreenNavAdapter screenSelectHolder = this.holder;
        screenSelectHolder.selectedIndex = this.position;
        screenSelectHolder.owner.refresh();
    }
}
