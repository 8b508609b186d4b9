/*
 * Processes the app-info reply, and all of that work happens in onError, which receives the HTTP
 * result; onResponse does nothing. It records the fetch date first and then parses the body and
 * its nested payload. From the payload it syncs the membership expiry into the login record and
 * the trial expiry into prefs and the cached info JSON. Finally it decides whether to schedule a
 * ScriptUpdateTask or to show a no-upgrade toast. All writes go through the shared UserStatus
 * editor and are followed by apply.
 */
package browser.trial;

import app.files.ToastUtils;
import app.files.DateFormats;
import app.files.StringUtils;
import app.files.ThreadUtils;

import app.http.HttpResponse;
import app.http.ResponseCallback;

import app.util2.Clock2;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.time.LocalDateTime;
import java.util.Date;

import update.ScriptUpdateTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeResponseHandler
        implements ResponseCallback {

    public final String date;
    public final boolean force;
    public final boolean silent;

    @Override
    public void onError(HttpResponse result) {
        // The fetch date is stored before any parsing, so checkUpgrade skips another non-forced
        // fetch today even when the body is empty or malformed.
        UserStatus.prefsEditor.putString(UserStatus.lastFetchDateKey, date);
        UserStatus.prefsEditor.apply();
        String body = result.message;
        boolean silent = this.silent;
        if (StringUtils.isEmpty(body)) {
            return;
        }
        JSONObject response = Clock2.parseJsonObject(body);
        if (response == null) {
            return;
        }
        // The payload is itself a JSON string nested under payloadKey, so it is parsed a second
        // time. Each failed parse ends the handler without changing anything further.
        JSONObject payload = Clock2.parseJsonObject(response.optString(UserStatus.payloadKey));
        if (payload == null) {
            return;
        }
        String serverExpire = payload.optString(UserStatus.serverExpireKey);
        // The server expiry is written only when a login record already exists. For example, a
        // stored value of ABC and a server value of abc count as equal, so nothing is written.
        if (StringUtils.isNotEmpty(serverExpire) && UserStatus.prefs.contains(UserStatus.loginInfoKey)) {
            JSONObject loginInfo = Clock2.parseJsonObject(UserStatus.prefs.getString(UserStatus.loginInfoKey, "{}"));
            try {
                String storedExpire = loginInfo.optString(UserStatus.memberExpireKey);
                if (StringUtils.isNotEmpty(serverExpire) && !serverExpire.equalsIgnoreCase(storedExpire)) {
                    loginInfo.put(UserStatus.memberExpireKey, serverExpire);
                    UserStatus.prefsEditor.putString(UserStatus.loginInfoKey, loginInfo.toString());
                    UserStatus.prefsEditor.apply();
                    UserStatus.loadUserInfo(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        long expireTime = payload.optLong(UserStatus.expireTimeKey);
        // A missing or non-positive expiry falls back to the fixed constant. A payload without an
        // expiry can therefore still overwrite a different stored value.
        expireTime = expireTime > 0 ? expireTime : new Date(1722009600000L).getTime();
        JSONObject storedInfo = Clock2.parseJsonObject(UserStatus.prefs.getString(UserStatus.infoJsonKey, "{}"));
        // When the value changes, prefs get both the millis and the formatted text, and the info
        // JSON stored under infoJsonKey is updated to match. The forced reload then refreshes
        // UserStatus.expireTimeMillis from prefs.
        if (expireTime != storedInfo.optLong(UserStatus.expireTimeKey)) {
            UserStatus.prefsEditor.putLong(UserStatus.expireTimeKey, expireTime);
            String expireTimeText = DateFormats.formatDate(new Date(expireTime));
            UserStatus.prefsEditor.putString(UserStatus.expireTimeTextKey, expireTimeText);
            try {
                storedInfo.put(UserStatus.expireTimeKey, expireTime);
                storedInfo.put(UserStatus.expireTimeTextKey, expireTimeText);
                UserStatus.prefsEditor.putString(UserStatus.infoJsonKey, storedInfo.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            UserStatus.prefsEditor.apply();
            UserStatus.loadUserInfo(true);
        }
        int minBuild = payload.optInt(UserStatus.minBuildKey);
        payload.optInt(UserStatus.mandatoryFlagKey);
        boolean needUpgrade = false;
        // 173 is the build number that loadUserInfo reports. For example, a minimum build of 180
        // marks the upgrade as needed, while 0 or 173 does not.
        if (minBuild > 0 && 173 < minBuild) {
            needUpgrade = true;
        }
        boolean force = this.force;
        boolean shouldShowDialog = false;
        String today = DateFormats.currentTimestamp().substring(0, 10);
        String nextPromptDate = UserStatus.prefs.getString(UserStatus.nextPromptDateKey, "");
        // A forced call or a needed upgrade is enough on its own to show the dialog.
        if (force || needUpgrade || nextPromptDate.compareTo(today) < 0 && StringUtils.isEmpty("tx")) {
            shouldShowDialog = true;
        }
        if (!shouldShowDialog) {
            return;
        }
        // Before anything is shown, the next prompt date is moved three days ahead, keeping the
        // first ten characters of the formatted time as the day part.
        String tomStr = LocalDateTime.now().plusDays(3).format(DateFormats.formatter).substring(0, 10);
        UserStatus.prefsEditor.putString(UserStatus.nextPromptDateKey, tomStr);
        UserStatus.prefsEditor.apply();
        String packageLocation = payload.optString(UserStatus.packageKey);
        String sourceLink = payload.optString(UserStatus.sourceLinkKey);
        String title = payload.optString(UserStatus.titleKey);
        int latestBuild = payload.optInt(UserStatus.latestBuildKey);
        // An upgrade is offered only when the latest build is above 173 and a package path is
        // present. The task runs at once when the call is silent or the upgrade is needed;
        // otherwise it waits for a delay of 20000.
        boolean canUpgrade = latestBuild > 173 && StringUtils.isNotEmpty(payload.optString(UserStatus.packageKey));
        int delay = silent || needUpgrade ? 0 : 20000;
        if (canUpgrade) {
            ThreadUtils.runOnMainThreadDelayed(new ScriptUpdateTask(latestBuild, title, packageLocation, sourceLink), delay);
            return;
        }
        // When there is no upgrade to offer, the toast appears only if upgradePending was set, and
        // the flag is cleared either way.
        if (UserStatus.upgradePending) {
            ToastUtils.showThrottledToast(Launcher.instance.getString(R.string.not_upgrade));
        }
        UserStatus.upgradePending = false;
    }

    public UpgradeResponseHandler(String url, String body, String date, boolean force, boolean silent) {
        this.date = date;
        this.force = force;
        this.silent = silent;
    }

    @Override
    public void onResponse(HttpResponse httpResponse) {
    }
}
