/*
 * Turns the keyboard's search, go, done and none actions, plus IME_NULL (which covers a hardware
 * Enter), into a click on launcher.searchButton and consumes them. Other actions, such as next,
 * return false so the default handling runs.
 */
package app.launcher.callback;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alvaza.browser.launcher3.Launcher;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final Launcher launcher;

    /**
     * 搜索键点击监听器
     *
     * @param launcher launcher
     */
    public SearchEditorActionListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_DONE) {
            launcher.searchButton.callOnClick();
            return true;
        }
        return false;
    }
}
