/*
 * Click handler that starts LoadAppsTask on a background thread on every click, whatever the input
 * field currently holds.
 */
package app.launcher.callback;

import android.view.View;
import android.widget.EditText;

import app.files.ThreadUtils;
import com.alvaza.browser.launcher3.Launcher;

public final class SearchTaskClickListener implements View.OnClickListener {

    public final Launcher launcher;
    public final EditText urlInput;

    public SearchTaskClickListener(Launcher launcher, EditText urlInput) {
        this.launcher = launcher;
        this.urlInput = urlInput;
    }

    @Override
    public void onClick(View v) {
        ThreadUtils.runInBackground(new LoadAppsTask(launcher, urlInput));
    }
}
