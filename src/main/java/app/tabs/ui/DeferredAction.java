/*
 * Runnable that dispatches on kind: kind 0 refreshes a tab popup's list, and every other kind
 * hands the target to CoreLogic.runDeferred. The target's type must match the kind, or the cast
 * throws ClassCastException.
 */
package app.tabs.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.web.tabpreview.TabBottomPopup;
import com.alvaza.mmd.CoreLogic;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Refresh the popup's tab list
                TabBottomPopup.TabPopupRefresher refresher = (TabBottomPopup.TabPopupRefresher) target;
                RecyclerView.Adapter adapter = refresher.getOwner().mAdapter;
                // The owner's adapter may not exist yet, in which case nothing is refreshed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            default:
                CoreLogic.runDeferred((CoreLogic) target);
                return;
        }
    }
}
