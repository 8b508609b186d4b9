package androidx.appcompat.widget;

import android.content.Context;

import app.files.NetworkUtils;
import app.io.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Downloads one filter list: the text at KEY_DOWNLOAD_URL goes to a file in the cache, whose path
 * is put under KEY_FILE_PATH for the installer.
 */
public final class i_2 {
    public final Context a;

    public i_2(Context context) {
        this.a = context;
    }

    /**
     * False when the URL is not http(s), the server does not answer 200 or the file cannot be
     * written.
     */
    public final boolean b(JSONObject json) {
        HttpURLConnection conn = NetworkUtils.openGetConnection(json.optString("KEY_DOWNLOAD_URL"));
        if (conn == null) {
            return false;
        }
        File file = new File(new File(a.getCacheDir(), "filter_download"), json.optString("KEY_FILTER_ID"));
        InputStream in = null;
        OutputStream out = null;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            StreamUtils.copy(in, out);
            json.put("KEY_FILE_PATH", file.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            conn.disconnect();
        }
    }
}
