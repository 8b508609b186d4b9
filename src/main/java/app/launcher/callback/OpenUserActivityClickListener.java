/*
 * Click handler that starts UserActivity with an explicit Intent built from the static
 * Launcher.instance rather than from the clicked view's context.
 */
package app.launcher.callback;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.activity.UserActivity;
import com.alvaza.browser.launcher3.Launcher;

public final class OpenUserActivityClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Launcher.instance, UserActivity.class);
        Launcher.instance.startActivity(intent);
    }
}
