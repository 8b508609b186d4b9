/*
 * Editor-action handler for the URL input that turns keyboard submit actions into a click on
 * Launcher.reloadButton.
 */
package app.launcher.callback;

import android.view.KeyEvent;
import android.widget.TextView;

import com.alvaza.browser.launcher3.Launcher;

/**
 * 地址栏键盘动作监听器
 * 监听键盘 Done/Go/Next/Send/Search 等动作，统一模拟点击前往按钮
 */
public final class UrlEditorActionListener implements TextView.OnEditorActionListener {
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Accepts IME actions 0 (unspecified), 1 (none), 2 (go), 3 (search) and 6 (done). Actions
        // 4 (send) and 5 (next) return false and stay with the default handling.
        if (actionId != 3 && actionId != 2 && actionId != 0 && actionId != 1 && actionId != 6) {
            return false;
        }
        Launcher.reloadButton.callOnClick();
        return true;
    }
}
