package app.files;

import android.content.SharedPreferences;

import com.android.launcher3.LauncherFlags;

/* Remembers when the storage permission was last rejected, so that it is
   requested again only after 2 days. */
public final class PermissionRejection {

  private static final String KEY = "storage_perm_last_reject_ms";
  /* 2 days */
  private static final long TWO_DAYS_MS = 2L * 24L * 60L * 60L * 1000L;

  /* true when no rejection was recorded or it is at least 2 days old. */
  public static boolean isRejectionExpired() {
    SharedPreferences p = LauncherFlags.getPrefs();
    long last = p.getLong(KEY, 0L);
    // With nothing stored, last is 0, so the rejection counts as expired. A clock set back makes
    // the difference negative and keeps it unexpired. The window is 172,800,000 ms.
    return System.currentTimeMillis() - last >= TWO_DAYS_MS;
  }

  /* record "now" as the last rejection time. */
  public static void recordRejection() {
    // apply() updates the in-memory value at once and writes to disk in the background, so a later
    // isRejectionExpired already sees it.
    LauncherFlags.getPrefs().edit()
        .putLong(KEY, System.currentTimeMillis())
        .apply();
  }
}
