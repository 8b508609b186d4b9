/*
 * Handles a pick in the external-app list popup. The chosen row's ActivityInfo is looked up in the
 * popup's activities list, and the stored text is sent to it through
 * ToastUtils.sendTextToActivity.
 */
package app.history;

import android.content.pm.ActivityInfo;

import app.files.ToastUtils;
import app.popup.anim.SelectListener;

import com.alvaza.browser.web.view.ActivityCenterListPopupView;

public final class ActivityPickListener implements SelectListener {
    public final String url;
    public final ActivityCenterListPopupView popup;

    public ActivityPickListener(String url, ActivityCenterListPopupView popup) {
        this.url = url;
        this.popup = popup;
    }

    @Override
    public final void onSelect(int position, int itemId) {
        String url = this.url;
        ActivityCenterListPopupView popup = this.popup;

        ActivityInfo activityInfo;
        // A position outside the list sends a null ActivityInfo on rather than throwing.
        if (position >= 0 && position < popup.activities.size()) {
            activityInfo = (ActivityInfo) popup.activities.get(position);
        } else {
            activityInfo = null;
        }

        ToastUtils.sendTextToActivity(url, activityInfo);
    }
}
