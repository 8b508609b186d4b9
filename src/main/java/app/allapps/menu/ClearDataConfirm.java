/*
 * Confirm action of the clear-data popup; it reads the chosen radio option and starts the clearing
 * in the background.
 */
package app.allapps.menu;

import android.widget.RadioGroup;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.files.ThreadUtils;
import app.popup.anim.ConfirmListener;

public final class ClearDataConfirm implements ConfirmListener {
    private final AllAppsContainerView container;
    private final RadioGroup radioGroup;

    public ClearDataConfirm(AllAppsContainerView c, RadioGroup r) {
        this.container = c;
        this.radioGroup = r;
    }

    @Override
    public final void onConfirm() {
        // A missing group, or any option other than records-and-cache, gives false.
        boolean clearAll = radioGroup != null
                && radioGroup.getCheckedRadioButtonId() == R.id.rb_clear_records_and_cache;
        ThreadUtils.runInBackground(new BackgroundActionRunnable(this.container, clearAll, 0));
    }
}
