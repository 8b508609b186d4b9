/*
 * Posts the current user info as JSON to an info endpoint built from the secure API base URL, and
 * passes the reply to an UpgradeResponseHandler along with today's date and the force and silent
 * flags. The request runs in the background. Nothing is sent when loadUserInfo returns null.
 */
package browser.trial;

import androidx.activity.n_2;

import app.http.ResponseCallback;

import app.files.NetworkUtils;
import app.files.TaskRunnable;
import app.files.ThreadUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class AppInfoFetchTask
        implements Runnable {

    public final String date;
    public final boolean force;
    public final boolean silent;

    public void run() {
        String date = this.date;
        boolean force = this.force;
        boolean silent = this.silent;
        // Passing true makes loadUserInfo reread prefs rather than reuse the same-day cache, so
        // the posted JSON carries the latest expiry values.
        JSONObject userInfo = UserStatus.loadUserInfo(true);
        if (userInfo != null) {
            String urlFormat = new String(new byte[]{123, 125, 47, 100, 104, 98, 47, 97, 112, 112, 47, 105, 110, 102, 111}, StandardCharsets.UTF_8);
            String url = n_2.v(urlFormat, NetworkUtils.apiBaseUrlSecure);
            String jlog = userInfo.toString();
            ResponseCallback callback = new UpgradeResponseHandler(url, jlog, date, force, silent);
            // The URL, JSON body and callback go into a TaskRunnable together with the values
            // 30000 and 0, and that runnable is queued off the calling thread.
            ThreadUtils.runInBackground(new TaskRunnable(url, 30000, jlog, callback, 0));
        }
    }

    public AppInfoFetchTask(String date, boolean force, boolean silent) {
        this.date = date;
        this.force = force;
        this.silent = silent;
    }
}
