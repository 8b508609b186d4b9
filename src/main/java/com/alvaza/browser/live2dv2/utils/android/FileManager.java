/*
 * Turns a path into a readable stream. A regular file at that path comes first; otherwise the path
 * is looked up in the app's assets through the Context given to init. Before init runs, only real
 * files are found.
 */
package com.alvaza.browser.live2dv2.utils.android;

import android.content.Context;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens model files: an existing absolute file, else an asset of the app.
 */
public class FileManager {
    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static boolean exists_resource(String path) {
        if (path == null || path.isEmpty()) return false;
        if (new File(path).isFile()) return true;
        // The probe stream is closed at once. A missing asset throws, and the catch turns that
        // into false.
        try (InputStream in = openAsset(path)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static InputStream open(String path) throws IOException {
        File file = new File(path);
        if (file.isFile()) return new FileInputStream(file);
        InputStream in = openAsset(path);
        if (in == null) throw new IOException("not found: " + path);
        return in;
    }

    private static InputStream openAsset(String path) throws IOException {
        // Asset paths are relative to the asset root, so a leading slash is dropped. With no
        // context the lookup gives null instead of throwing.
        return context == null ? null : context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
    }
}
