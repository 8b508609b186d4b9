/*
 * Toggles an activity key in the owner's pinnedSet on each click, then relabels the row's check
 * view from the set's state after the change.
 */
package com.alvaza.browser.web.view;

import android.view.View;
import android.widget.TextView;

import com.dahai.browser.R;

public final class PinToggleListener implements
        View.OnClickListener {
    public final ActivityCenterListPopupView owner;
    public final String key;
    public final TextView view;

    public PinToggleListener(ActivityCenterListPopupView owner, String key, TextView chkView) {
        this.owner = owner;
        this.key = key;
        this.view = chkView;
    }

    @Override
    public final void onClick(View clicked)
    {


        if (owner.pinnedSet.contains(key))
        {
            owner.pinnedSet.removeOne(key);
            // The label is read back from the set rather than assumed, so it shows cancel_top only
            // if the key is still present.
            view.setText(owner.getContext().getString(owner.pinnedSet.contains(key) ? R.string.cancel_top : R.string.set_top ));
        } else {
            owner.pinnedSet.addOne(key);
            view.setText(owner.getContext().getString(owner.pinnedSet.contains(key) ? R.string.cancel_top : R.string.set_top));
        }
    }
}
