/*
 * Shows a confirm popup whose confirm button counts down from six seconds and closes the popup on
 * its own when time runs out. onShow starts a CountDownTimer that rewrites the button text each
 * second and dismisses the popup when it finishes. beforeDismiss cancels that timer. The timer is
 * kept in slot 0 of the caller's array, which both callbacks read and write.
 */
package app.launcher.callback;

import android.os.CountDownTimer;

import app.popup.anim.PopupListener;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;

public final class CountdownConfirmListener extends PopupListener {
    public final String label;
    public final CountDownTimer[] timers;

    public CountdownConfirmListener(String label, CountDownTimer[] timers) {
        this.label = label;
        this.timers = timers;
    }

    @Override
    public final void beforeDismiss(BasePopupView popupView) {
        // Clearing the slot after cancelling makes a second dismiss call do nothing.
        CountDownTimer timer = timers[0];
        if (timer != null) {
            timer.cancel();
            timers[0] = null;
        }
    }

    @Override
    public final void onShow(BasePopupView popupView) {
        // Other popup types get no label and no timer.
        if (!(popupView instanceof ConfirmPopupView)) {
            return;
        }
        ConfirmPopupView popup = (ConfirmPopupView) popupView;
        if (popup.getConfirmTextView() != null) {
            popup.getConfirmTextView().setText(label + "(6s)");
        }
        timers[0] = new CountDownTimer(6000L, 1000L) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // Round the remaining time up to whole seconds
                long seconds = (millisUntilFinished + 999L) / 1000L;
                // With 5400 ms left, (5400 + 999) / 1000 is 6, so the text reads label(6s), not
                // label(5s).
                if (popup.getConfirmTextView() != null) {
                    popup.getConfirmTextView().setText(label + "(" + seconds + "s)");
                }
            }

            @Override
            public final void onFinish() {
                // The popup may already have been closed another way, so it is only dismissed
                // while still showing.
                if (popup.isShow()) {
                    popup.dismiss();
                }
            }
        };
        timers[0].start();
    }
}
