package scriptstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.io.StreamUtils;
import app.script.ScriptInfo;
import app.util2.Clock2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The installed user scripts: one row of the table script per script (keyed by name and
 * namespace), its code in a file under files/sellador. getScripts lists what reload read last.
 */
public final class ScriptDatabase {

    /**
     * The open database; writers begin a transaction on db and end it with finishTransaction.
     */
    public static final class Connection {
        public final SQLiteDatabase db;

        public Connection(SQLiteDatabase db) {
            this.db = db;
        }

        public void finishTransaction() {
            db.endTransaction();
        }
    }

    public Connection connection;
    public final File dir;
    private final List<ScriptInfo> scripts = new ArrayList<>();

    public ScriptDatabase(Context context) {
        dir = new File(context.getFilesDir(), "sellador");
        SQLiteDatabase db = context.openOrCreateDatabase("sellador.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS script (name TEXT NOT NULL, namespace TEXT NOT NULL, enabled INTEGER NOT NULL, "
                + "url TEXT, metadata TEXT, path TEXT, update_time INTEGER, PRIMARY KEY (name, namespace))");
        connection = new Connection(db);
        reload();
    }

    /**
     * Reads the scripts from the table again, in the order they were installed.
     */
    public synchronized void reload() {
        scripts.clear();
        try (Cursor c = connection.db.query("script", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                ScriptInfo script;
                try {
                    script = ScriptInfo.fromMetadata(new JSONObject(c.getString(c.getColumnIndexOrThrow("metadata"))));
                } catch (JSONException e) {
                    script = null;
                }
                if (script == null) {
                    continue;
                }
                script.enabled = c.getInt(c.getColumnIndexOrThrow("enabled")) != 0;
                script.url = c.getString(c.getColumnIndexOrThrow("url"));
                script.localPath = c.getString(c.getColumnIndexOrThrow("path"));
                script.updateTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                        .format(new Date(c.getLong(c.getColumnIndexOrThrow("update_time"))));
                scripts.add(script);
            }
        }
    }

    public synchronized List<ScriptInfo> getScripts() {
        return new ArrayList<>(scripts);
    }

    /**
     * Installs script: its code, or else the code read from its url, is parsed and stored under the
     * header's name and namespace. An installed script of that name stays as it is unless replace
     * is set. Returns the installed script, or null when the code can't be read or has no header.
     */
    public ScriptInfo install(ScriptInfo script, boolean replace, Context context) {
        String code = script.code != null ? script.code : readCode(context, script.url);
        ScriptInfo parsed = ScriptInfo.parse(code);
        if (parsed == null) {
            return null;
        }
        parsed.url = script.url != null ? script.url : parsed.metadata.optString("downloadURL", null);
        parsed.enabled = script.enabled;
        synchronized (this) {
            for (ScriptInfo installed : scripts) {
                if (!replace && installed.name.equals(parsed.name) && installed.namespace.equals(parsed.namespace)) {
                    return installed;
                }
            }
            File file = new File(dir, Clock2.sha1Hex(parsed.name + "\n" + parsed.namespace) + ".user.js");
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(code.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("name", parsed.name);
            values.put("namespace", parsed.namespace);
            values.put("enabled", parsed.enabled ? 1 : 0);
            values.put("url", parsed.url);
            values.put("metadata", parsed.metadata.toString());
            values.put("path", file.getPath());
            values.put("update_time", System.currentTimeMillis());
            connection.db.insertWithOnConflict("script", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            reload();
            int pos = scripts.indexOf(parsed);
            return pos >= 0 ? scripts.get(pos) : parsed;
        }
    }

    public synchronized void remove(ScriptInfo script) {
        connection.db.delete("script", "name = ? AND namespace = ?", new String[]{script.name, script.namespace});
        if (script.localPath != null) {
            new File(script.localPath).delete();
        }
        reload();
    }

    /**
     * Removes every script whose url contains path.
     */
    public synchronized void removeByPath(String path) {
        for (ScriptInfo script : getScripts()) {
            if (script.url != null && script.url.contains(path)) {
                remove(script);
            }
        }
    }

    /**
     * The text at url: an http(s) url is downloaded, any other uri (a picked file) is opened with
     * the content resolver. Null when it can't be read.
     */
    public static String readCode(Context context, String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            InputStream in;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = conn.getInputStream();
            } else {
                in = context.getContentResolver().openInputStream(Uri.parse(url));
            }
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StreamUtils.copy(input, out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
