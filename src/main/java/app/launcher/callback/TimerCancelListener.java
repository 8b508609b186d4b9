/*
 * On cancel, stops the countdown timer in slot 0 of the array and clears the slot, so later calls
 * find null and skip it.
 */
package app.launcher.callback;

import android.os.CountDownTimer;

import app.popup.anim.CancelListener;

public final class TimerCancelListener implements CancelListener {

    public final CountDownTimer[] timers;

    public TimerCancelListener(final CountDownTimer[] timers) {
        this.timers = timers;
    }

    @Override
    public void onCancel() {
        final CountDownTimer countDownTimer = this.timers[0];
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.timers[0] = null;
        }
    }
}
