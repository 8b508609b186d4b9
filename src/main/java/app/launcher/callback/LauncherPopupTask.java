/*
 * Deferred popup task whose behaviour is chosen by the action code given to the constructor.
 * Action 0 shows a rate prompt while the rate_five_star_shown preference is unset. Action 1 hands
 * off to Launcher.runScheduledCheck. Every other value builds an ad-block confirm dialog whose
 * listeners share one countdown-timer slot.
 */
package app.launcher.callback;

import android.content.Context;
import android.os.CountDownTimer;

import app.activity.DownloadActivity;
import app.constants.ConstantHolder;
import app.launcher.LauncherDispatcher;
import app.popup.PopupInfo;
import app.popup.anim.PopupAnimation;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.RateFiveStarPopupView;
import com.dahai.browser.R;

/**
 * 启动器弹窗延迟任务 Runnable
 * case 0：未显示过时弹出五星好评弹窗，并记录已显示
 * case 1：转发到 Launcher.runScheduledCheck()
 * 其他：弹出开启广告拦截确认弹窗
 */
public final class LauncherPopupTask implements Runnable {
    /**
     * Selects the switch branch in run; only 0 and 1 have their own cases, and anything else takes
     * the confirm-dialog branch.
     */
    public final int action;
    public final Launcher launcher;

    public LauncherPopupTask(Launcher launcher, int i) {
        this.action = i;
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                Launcher launcher = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                // A finishing or destroyed activity skips the prompt entirely and leaves the
                // preference unset, so a later run of action 0 can still show it.
                if (!launcher.isFinishing()) {
                    if (!launcher.isDestroyed()) {
                        if (!DownloadActivity.prefs.getBoolean("rate_five_star_shown", false)) {
                            RateFiveStarPopupView popupView = new RateFiveStarPopupView(launcher);
                            String string = launcher.getString(R.string.rate_five_star);
                            String string2 = launcher.getString(R.string.rate_five_star_tip);
                            popupView.title = string;
                            popupView.content = string2;
                            // The confirm button goes to a LauncherDispatcher built with code 12
                            // on this launcher.
                            popupView.confirmListener = new LauncherDispatcher(12, launcher);
                            popupView.cancelListener = null;
                            PopupInfo popupInfo = new PopupInfo();
                            popupInfo.hasShadowBg = Boolean.FALSE;
                            popupInfo.isDestroyOnDismiss = true;
                            popupView.popupInfo = popupInfo;
                            popupView.show();
                            // The flag is written right after show is called, not when the user
                            // answers, so closing the prompt without answering still stops this
                            // task from showing it again.
                            DownloadActivity.prefs.edit().putBoolean("rate_five_star_shown", true).apply();
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                Launcher launcher = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                launcher.runScheduledCheck();
                return;
            }
            default: {
                Context context = this.launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                String string3 = context.getString(R.string.confirm_btn);
                // This one-element array lets the countdown listener and both button listeners
                // reach the same CountDownTimer. Whatever one of them stores in slot 0, the others
                // read there.
                CountDownTimer[] timerHolder = new CountDownTimer[1];
                // The strings come from this.launcher, but the dialog is attached to the static
                // Launcher.instance.
                Launcher launcher2 = Launcher.instance;
                PopupInfo popupInfo2 = new PopupInfo();
                popupInfo2.isDestroyOnDismiss = true;
                // hasShadowBg and dismissOnBackPressed both receive Boolean.FALSE through this
                // chained assignment, so back presses do not close the dialog.
                Boolean bool = popupInfo2.hasShadowBg = Boolean.FALSE;
                popupInfo2.navigationBarColor = 0;
                popupInfo2.dismissOnBackPressed = bool;
                popupInfo2.popupPosition = PopupAnimation.NoAnimation;
                // The popup's animator slot holds the countdown listener, which receives the
                // confirm label and the shared timer slot.
                popupInfo2.animator = new CountdownConfirmListener(string3, timerHolder);
                String title = context.getString(R.string.open_adblock_pop_title);
                String hint = context.getString(R.string.open_adblock_pop_hint);
                String cancel = context.getString(R.string.cancel);
                ConfirmTimerCanceller confirmListener = new ConfirmTimerCanceller(timerHolder);
                TimerCancelListener cancelListener = new TimerCancelListener(timerHolder);
                // Both buttons are shown (hideCancel is false). Confirm and cancel each get a
                // listener holding the same timer slot.
                ConfirmPopupView popupView = new ConfirmPopupView(launcher2, 0);
                popupView.setTitleContent(title, hint, null);
                popupView.cancelText = cancel;
                popupView.confirmText = string3;
                popupView.cancelListener = cancelListener;
                popupView.confirmListener = confirmListener;
                popupView.hideCancel = false;
                popupView.popupInfo = popupInfo2;
                popupView.show();
                return;
            }
        }
    }
}
