/*
 * Runs one of two jobs on a single string, chosen by mode. Mode 0 treats the string as a JSON user
 * record: it writes the login info, reset contact and trial expiry into UserStatus preferences,
 * then reloads user state. Any other mode opens the string as a file path or URL, with a MIME type
 * picked from the text after its last dot.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.util2.Clock2;
import browser.trial.UserStatus;
import app.files.DateFormats;
import app.files.FileUtils;
import app.files.StringUtils;

import java.util.Date;

import org.json.JSONObject;

public final class OpenFileTask implements Runnable {

    public final int mode;

    /**
     * url
     */
    public final String url;

    /**
     * @param mode 0 - sync user info, 1 - open url
     * @param url  url
     */
    public OpenFileTask(String url, int mode) {
        this.mode = mode;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // sync user info
                String userInfo = url;
                // An empty string removes the saved login info instead of being parsed. Both paths
                // then apply the edits and refresh UserStatus.
                if (StringUtils.isNotEmpty(userInfo)) {
                    final JSONObject userInfoJson = Clock2.parseJsonObject(userInfo);
                    // The nested info object is read before the contact branch removes it from
                    // userInfoJson, so the expiry check below still sees it.
                    final JSONObject trialUserInfo = userInfoJson.optJSONObject(UserStatus.infoJsonKey);
                    // Login info is stored only when the contact value is present and non-empty,
                    // and it is saved without the nested info object. Without such a contact, the
                    // previous login info stays as it was.
                    if (userInfoJson.has(UserStatus.contactKey) && StringUtils.isNotEmpty(userInfoJson.optString(UserStatus.contactKey))) {
                        userInfoJson.remove(UserStatus.infoJsonKey);
                        UserStatus.prefsEditor.putString(UserStatus.loginInfoKey, Clock2.jsonToString(userInfoJson));
                        final String reset = userInfoJson.optString(UserStatus.contactKey);
                        UserStatus.prefsEditor.putString(UserStatus.resetKey, reset);
                        UserStatus.isExpired(true);
                    }
                    if (trialUserInfo != null) {
                        // Expiry is written only when the key is present and differs from the
                        // cached expireTimeMillis. The cache is updated as well, so a repeat sync
                        // with the same value writes nothing. A non-numeric value reads as 0
                        // through optLong.
                        if (trialUserInfo.has(UserStatus.expireTimeKey)) {
                            final long newExpireTime = trialUserInfo.optLong(UserStatus.expireTimeKey);
                            if (newExpireTime != UserStatus.expireTimeMillis) {
                                UserStatus.prefsEditor.putLong(UserStatus.expireTimeKey, newExpireTime);
                                UserStatus.prefsEditor.putString(UserStatus.expireTimeTextKey, DateFormats.formatDate(new Date(newExpireTime)));
                                UserStatus.expireTimeMillis = newExpireTime;
                            }
                        }
                    }
                } else {
                    UserStatus.prefsEditor.remove(UserStatus.loginInfoKey);
                }
                // The edits are applied before isExpired and loadUserInfo run, on both the empty
                // and the non-empty path.
                UserStatus.prefsEditor.apply();
                UserStatus.isExpired(true);
                UserStatus.loadUserInfo(true);
                return;
            }
            default: {
                String fileUrl = url;
                // Without a dot, lastIndexOf returns -1 and the whole string becomes the type.
                // Matching is exact and case-sensitive, so "clip.MP4" or "a.mp4?x=1" fall through
                // to the default branch.
                int asciiCode = fileUrl.lastIndexOf(".");
                final String type = fileUrl.substring(asciiCode + 1);
                // Known extensions map to fixed types. The video, audio, image and text groups use
                // wildcard subtypes, while pdf, epub and apk get their specific types.
                switch (type) {
                    case "mp4":
                    case "mkv":
                    case "flv":
                    case "avi":
                    case "rmvb":
                    case "wmv":
                    case "mov":
                    case "3gp":
                    case "mpg":
                    case "vob":
                    case "swf":
                    case "rtsp": {
                        AllAppsContainerView.openFile(fileUrl, "video/*");
                        break;
                    }
                    case "mp3":
                    case "wav":
                    case "webm":
                    case "ape":
                    case "m4a":
                    case "aac":
                    case "flac":
                    case "ogg":
                    case "amr":
                    case "gsm":
                    case "qmctomp3":
                    case "qmcflac": {
                        AllAppsContainerView.openFile(fileUrl, "audio/*");
                        break;
                    }
                    case "jpg":
                    case "gif":
                    case "bmp":
                    case "jpeg":
                    case "png":
                    case "tif":
                    case "heif":
                    case "webp": {
                        AllAppsContainerView.openFile(fileUrl, "image/*");
                        break;
                    }
                    case "txt":
                    case "htm":
                    case "html":
                    case "lrc":
                    case "qrc": {
                        AllAppsContainerView.openFile(fileUrl, "text/*");
                        break;
                    }
                    case "pdf": {
                        AllAppsContainerView.openFile(fileUrl, "application/pdf");
                        break;
                    }
                    case "epub": {
                        AllAppsContainerView.openFile(fileUrl, "application/epub+zip");
                        break;
                    }
                    case "apk": {
                        AllAppsContainerView.openFile(fileUrl, "application/vnd.android.package-archive");
                        break;
                    }
                    default: {
                        String mimeType = FileUtils.getMimeType(fileUrl);
                        AllAppsContainerView.openFile(fileUrl, mimeType == null ? "*/*" : mimeType);
                        break;
                    }
                }
            }
        }
    }
}
