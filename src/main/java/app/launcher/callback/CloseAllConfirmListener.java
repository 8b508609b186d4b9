/*
 * When the user confirms, this runs a BatchProcessorTask built with argument 1 on a background
 * thread.
 */
package app.launcher.callback;

import app.files.ThreadUtils;
import app.popup.anim.ConfirmListener;

public final class CloseAllConfirmListener implements ConfirmListener {

    public CloseAllConfirmListener() {
    }

    @Override
    public final void onConfirm() {
        ThreadUtils.runInBackground(new BatchProcessorTask(1));
    }

}
