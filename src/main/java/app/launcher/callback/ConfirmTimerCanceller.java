/*
 * On confirm, stops and clears the countdown timer held in slot 0 of the timer array, then turns
 * ad filtering on in the background through FilterEnableTask kind 0.
 */
package app.launcher.callback;

import android.os.CountDownTimer;

import app.files.ThreadUtils;
import app.popup.anim.ConfirmListener;

public final class ConfirmTimerCanceller implements ConfirmListener {

    public final CountDownTimer[] timers;

    public ConfirmTimerCanceller(final CountDownTimer[] timers) {
        this.timers = timers;
    }

    @Override
    public void onConfirm() {
        final CountDownTimer countDownTimer = timers[0];
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.timers[0] = null;
        }
        ThreadUtils.runInBackground(new FilterEnableTask(0));
    }
}
