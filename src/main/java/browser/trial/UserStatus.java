/*
 * Static account and trial state for the app, backed by SharedPreferences named browser.user.prefs
 * and by one shared editor. loadUserInfo keeps a per-day cached user-info JSON and creates and
 * saves a first-run record through buildUserInfo when none exists. isExpired decides from the
 * stored login record, and isActive adds the trial expiry as a fallback. checkUpgrade starts
 * AppInfoFetchTask at most once a day unless forced. getPrefs must run before any method that
 * reads prefs or prefsEditor directly.
 */
package browser.trial;

import android.content.SharedPreferences;

import androidx.activity.n_2;

import app.files.DateFormats;
import app.files.StringUtils;
import app.files.ThreadUtils;

import app.ids.GeneratedId;
import app.ids.IdGenerator;
import app.ids.SharedIds;

import app.util2.Clock2;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.CandyApplication;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserStatus {
    /**
     * Both are created together by getPrefs. isExpired and checkUpgrade read prefs without calling
     * getPrefs, so they rely on it having run earlier.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * buildUserInfo uses the same key strings both inside the info JSON and as top-level prefs
     * entries, so each value can be read either way.
     */
    public static final String resetKey = new String(new byte[]{97, 99, 99, 111, 117, 110, 116}, StandardCharsets.UTF_8);
    public static final String contactKey = new String(new byte[]{112, 104, 111, 110, 101}, StandardCharsets.UTF_8);
    public static final String lastCheckTimeKey = new String(new byte[]{102, 105, 114, 115, 116, 84, 105, 109, 101}, StandardCharsets.UTF_8);
    public static final String timestampKey = new String(new byte[]{102, 105, 114, 115, 116, 84, 105, 109, 101, 83, 116, 114}, StandardCharsets.UTF_8);

    public static final String expireTimeKey = new String(new byte[]{116, 114, 105, 97, 108, 69, 120, 112, 105, 114, 101, 84, 105, 109, 101}, StandardCharsets.UTF_8);
    public static final String expireTimeTextKey = new String(new byte[]{116, 114, 105, 97, 108, 69, 120, 112, 105, 114, 101, 84, 105, 109, 101, 83, 116, 114}, StandardCharsets.UTF_8);
    public static String serverExpireKey = new String(new byte[]{118, 105, 112, 69, 120, 112, 105, 114, 101, 84, 105, 109, 101}, StandardCharsets.UTF_8);
    public static String loginInfoKey = new String(new byte[]{117, 115, 101, 114, 73, 110, 102, 111}, StandardCharsets.UTF_8);
    public static String memberExpireKey = new String(new byte[]{103, 109, 116, 86, 105, 112, 69, 120, 112, 105, 114, 101}, StandardCharsets.UTF_8);
    public static String nextPromptDateKey = new String(new byte[]{97, 112, 112, 85, 112, 103, 114, 97, 100, 101, 68, 97, 116, 101}, StandardCharsets.UTF_8);
    public static String downloadHost = new String(new byte[]{100, 97, 104, 97, 105, 49, 50, 51, 46, 116, 111, 112}, StandardCharsets.UTF_8);

    public static String payloadKey = new String(new byte[]{100, 97, 116, 97}, StandardCharsets.UTF_8);
    public static String lastFetchDateKey = new String(new byte[]{97, 112, 112, 85, 112, 100, 97, 116, 101, 68, 97, 116, 101}, StandardCharsets.UTF_8);
    public static String packageKey = new String(new byte[]{112, 97, 116, 104}, StandardCharsets.UTF_8);
    public static final String installIdKey = new String(new byte[]{97, 112, 112, 73, 100}, StandardCharsets.UTF_8);
    public static final String infoJsonKey = new String(new byte[]{97, 112, 112, 73, 110, 102, 111}, StandardCharsets.UTF_8);
    public static final String setupConfirmedKey = new String(new byte[]{112, 114, 105, 118, 97, 99, 121, 65, 103, 114, 101, 101}, StandardCharsets.UTF_8);
    public static final String buildNumberKey = new String(new byte[]{118, 101, 114, 115, 105, 111, 110, 67, 111, 100, 101}, StandardCharsets.UTF_8);
    public static final String releaseNameKey = new String(new byte[]{118, 101, 114, 115, 105, 111, 110, 78, 97, 109, 101}, StandardCharsets.UTF_8);
    public static final String mandatoryFlagKey = new String(new byte[]{102, 111, 114, 99, 101, 100}, StandardCharsets.UTF_8);
    public static final String minBuildKey = new String(new byte[]{102, 111, 114, 99, 101, 95, 99, 111, 100, 101}, StandardCharsets.UTF_8);
    public static final String sourceLinkKey = new String(new byte[]{115, 114, 99, 85, 114, 108}, StandardCharsets.UTF_8);
    public static final String titleKey = new String(new byte[]{110, 97, 109, 101}, StandardCharsets.UTF_8);
    public static final String latestBuildKey = new String(new byte[]{99, 111, 100, 101}, StandardCharsets.UTF_8);
    /**
     * UpdateConfirmListener fills this format with a prefix, the app name and the version code to
     * name the downloaded package file.
     */
    public static final String fileNameFormat = new String(new byte[]{123, 125, 123, 125, 95, 123, 125, 46, 97, 112, 107}, StandardCharsets.UTF_8);

    /**
     * A null value means not yet computed. isExpired and isSetupConfirmed fill these and then
     * reuse them until the process ends or a forced reload happens.
     */
    public static Boolean expiredCache = null;
    public static Boolean setupConfirmedCache = null;
    /**
     * buildUserInfo adds this many days to the creation date to get the first-run expiry.
     */
    public static int expireDays = 30;
    /**
     * loadUserInfo returns this object unchanged while lastCheckDate equals today's date part and
     * no reload is forced.
     */
    public static JSONObject cachedUserInfo = null;
    public static String lastCheckDate = "";
    public static String installId = "";
    public static long expireTimeMillis = 0;

    /**
     * UpgradeResponseHandler reads this flag to decide whether to show its no-upgrade toast, and
     * clears it.
     */
    public static boolean upgradePending = false;

    /**
     * Returns the user info JSON, cached for the current day unless forceReload is true. A fresh
     * record is built and saved when prefs hold no install id or when the stored JSON parses to
     * null. Each reload refreshes installId and expireTimeMillis from prefs and stamps the object
     * with the reset value, build 173, the release name and the expiry, so the JSON posted by
     * AppInfoFetchTask always carries them.
     */
    public static JSONObject loadUserInfo(boolean forceReload) {
        String today = DateFormats.currentTimestamp().substring(0, 10);
        if (lastCheckDate.equals(today) && cachedUserInfo != null && !forceReload) {
            return cachedUserInfo;
        }
        lastCheckDate = DateFormats.currentTimestamp().substring(0, 10);
        // The start reaches this first (LauncherInitTask 5), before anything else opened the prefs.
        getPrefs();
        if (!prefs.contains(installIdKey)) {
            cachedUserInfo = buildUserInfo();
        } else {
            cachedUserInfo = Clock2.parseJsonObject(prefs.getString(infoJsonKey, ""));
        }
        if (cachedUserInfo == null) {
            cachedUserInfo = buildUserInfo();
        }
        // The install id stored in prefs takes priority, and the value in the JSON is used only if
        // prefs have none.
        installId = prefs.getString(installIdKey, cachedUserInfo.optString(installIdKey, ""));
        prefs.getLong(lastCheckTimeKey, 0);
        expireTimeMillis = prefs.getLong(expireTimeKey, 0);
        try {
            cachedUserInfo.put(resetKey, prefs.getString(resetKey, ""));
            cachedUserInfo.put(buildNumberKey, 173);
            cachedUserInfo.put(releaseNameKey, "2.5.3");
            cachedUserInfo.put(expireTimeKey, expireTimeMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cachedUserInfo;
    }

    /**
     * Creates a first-run record containing a suffixed generated id, the creation time in millis
     * and as text, an expiry, build and release values, and an empty reset value. Each value is
     * mirrored into prefs and the whole JSON is saved under infoJsonKey. This uses prefsEditor, so
     * getPrefs must already have run.
     */
    public static JSONObject buildUserInfo() {
        JSONObject info = new JSONObject();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // the shared generator is not thread-safe, so ids are created under its lock
            IdGenerator generator = SharedIds.generator;
            GeneratedId id;
            synchronized (generator) {
                id = generator.factory.apply(currentTimeMillis);
            }
            String signature = id.toString();
            // The constant is never empty, so the suffix is always added; for example, an id of
            // abc becomes abc_tx.
            if (StringUtils.isNotEmpty("tx")) {
                signature = n_2.v("{}_{}", signature, "tx");
            }
            info.put(installIdKey, signature);
            LocalDateTime now = LocalDateTime.ofInstant(new Date(currentTimeMillis).toInstant(), DateFormats.systemZone);
            info.put(lastCheckTimeKey, currentTimeMillis);
            String ts = DateFormats.currentTimestamp();
            info.put(timestampKey, ts);
            // LocalTime.MAX places the expiry at the last instant of that day. For example, a
            // record created on day D with expireDays 30 expires at 23:59:59.999 on day D+30 in
            // the system zone, since the Date conversion keeps only milliseconds.
            LocalDateTime expireTime = LocalDateTime.of(now.plusDays(expireDays).toLocalDate(), LocalTime.MAX);
            long expireTimeMillis = (expireTime == null ? null : Date.from(expireTime.atZone(DateFormats.systemZone).toInstant())).getTime();
            info.put(expireTimeKey, expireTimeMillis);
            String expireTimeStr = expireTime == null ? null : expireTime.format(DateFormats.formatter);
            info.put(expireTimeTextKey, expireTimeStr);
            info.put(buildNumberKey, 173);
            info.put(releaseNameKey, "2.5.3");
            info.put(resetKey, "");
            String jlog = info.toString();
            prefsEditor.putString(installIdKey, signature);
            prefsEditor.putLong(lastCheckTimeKey, currentTimeMillis);
            prefsEditor.putString(timestampKey, ts);
            prefsEditor.putLong(expireTimeKey, expireTimeMillis);
            prefsEditor.putString(expireTimeTextKey, expireTimeStr);
            prefsEditor.putString(resetKey, "");
            prefsEditor.putString(infoJsonKey, jlog);
            prefsEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Opens the prefs and one editor lazily, on the first call. Every writer in these files shares
     * that editor and calls apply after writing.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = LauncherFlags.prefsNamed("browser.user.prefs");
            prefsEditor = prefs.edit();
        }
        return prefs;
    }

    /**
     * Returns true when the timestamp stored under timestampKey is at most intervalSeconds old. A
     * string of ten characters or fewer counts as not recent. Parsing first uses the DateFormats
     * formatter and, after collapsing whitespace, falls back to the yyyy-MM-dd HH:mm:ss pattern.
     * For example, an interval of 60 and a timestamp 45 seconds old gives true.
     */
    public static boolean isRecentlyChecked(int intervalSeconds) {
        boolean isRecentlyChecked = false;
        JSONObject info = loadUserInfo(false);
        String timestampStr = info.optString(timestampKey);
        if (StringUtils.isNotEmpty(timestampStr) && timestampStr.length() > 10) {
            Date lastCheckDate;
            try {
                lastCheckDate = DateFormats.createFormatter().parse(timestampStr.replaceAll("\\s+", " ").trim());
            } catch (Exception ignored) {
                String lastCheckTimeStr = timestampStr.replaceAll("\\s+", " ").trim();
                LocalDateTime ldt = lastCheckTimeStr == null ? null : LocalDateTime.parse(lastCheckTimeStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(DateFormats.systemZone));
                lastCheckDate = ldt == null ? null : Date.from(ldt.atZone(DateFormats.systemZone).toInstant());
            }
            if (System.currentTimeMillis() - lastCheckDate.getTime() <= intervalSeconds * 1000) {
                isRecentlyChecked = true;
            }
        }
        return isRecentlyChecked;
    }

    /**
     * The result is cached until forceReload is true. With no login record the result is true, and
     * a missing member expiry key lands in the catch, which also gives true. Otherwise the check
     * is expired when the current timestamp sorts after the stored expiry text, or when the
     * constant's formatted date sorts at or after now. The comparison is plain string order, so an
     * empty stored expiry always counts as expired.
     */
    public static boolean isExpired(boolean forceReload) {
        if (expiredCache != null && !forceReload) {
            return expiredCache;
        }
        String jloginfo_str = prefs.getString(loginInfoKey, "");
        if (StringUtils.isEmpty(jloginfo_str)) {
            expiredCache = true;
            return true;
        }
        JSONObject jloginfo = Clock2.parseJsonObject(jloginfo_str);
        String expireTime = "";
        try {
            expireTime = jloginfo.getString(memberExpireKey);
            if (StringUtils.isEmpty(expireTime)) {
                expireTime = "";
            }
            boolean expired = false;
            String currentTime = DateFormats.currentTimestamp();
            String lexpiredtimeformat = DateFormats.formatDate(new Date(1722009600000L));
            if (currentTime.compareTo(expireTime) > 0 || lexpiredtimeformat.compareTo(currentTime) >= 0) {
                expired = true;
            }
            expiredCache = expired;
            return expired;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        expiredCache = true;
        return true;
    }

    /**
     * The pref is read only once and then cached, so later changes to setupConfirmedKey are not
     * seen by this method until the process restarts.
     */
    public static boolean isSetupConfirmed() {
        UserStatus.getPrefs();
        if (setupConfirmedCache == null) {
            setupConfirmedCache = prefs.getBoolean(setupConfirmedKey, false);
        }
        return setupConfirmedCache;
    }

    /**
     * An unexpired membership is enough to count as active. Otherwise the trial applies: the
     * current time must lie strictly between the fixed constant and expireTimeMillis, which
     * loadUserInfo loads from prefs.
     */
    public static boolean isActive() {
        if (!isExpired(false)) {
            return true;
        }
        loadUserInfo(false);
        long nowMillis = System.currentTimeMillis();
        if (1722009600000L < nowMillis && nowMillis < expireTimeMillis) {
            return true;
        }
        return false;
    }

    public static boolean isInactive() {
        return !isActive();
    }

    /**
     * Schedules a fetch only when the date recorded under lastFetchDateKey is not today, or when
     * force is true. The task is queued with a delay of 3000.
     */
    public static void checkUpgrade(boolean force, boolean silent) {
        String today = DateFormats.currentTimestamp().substring(0, 10);
        String lastUpgradeDate = prefs.getString(lastFetchDateKey, "");
        if (!lastUpgradeDate.equals(today) || force) {
            ThreadUtils.runAfterDelay(new AppInfoFetchTask(today, force, silent), 3000);
        }
    }

    /**
     * Blocks the calling thread on the application's init latch only when setup has not been
     * confirmed. It returns false only when that wait is interrupted.
     */
    public static boolean awaitInit() {
        if (!UserStatus.isSetupConfirmed()) {
            try {
                CandyApplication.initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
