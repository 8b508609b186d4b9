package com.alvaza.browser.live2d;

import android.net.Uri;
import android.util.Log;
import com.alvaza.browser.live2d.framework.ICubismLogger;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Platform helpers of the Live2D sample layer: log output, frame time and file loading.
 */
public class LAppPal {
    private static final String TAG = "Live2D";
    private static long lastNanos = System.nanoTime();
    private static float deltaSeconds;

    public static class PrintLogFunction implements ICubismLogger {
        @Override
        public void print(String message) {
            Log.d(TAG, message);
        }
    }

    public static void printLog(String message) {
        Log.d(TAG, message);
    }

    /** Takes the time since the previous call as this frame's delta. */
    public static void updateTime() {
        long now = System.nanoTime();
        deltaSeconds = (now - lastNanos) / 1.0e9f;
        lastNanos = now;
    }

    public static float getDeltaTime() {
        return deltaSeconds;
    }

    /** Reads a file path or a content:// uri; null when it cannot be read. */
    public static byte[] loadFileAsBytes(String path) {
        if (path == null) return null;
        try (InputStream in = open(path)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            printLog("File open error: " + path + " " + e);
            return null;
        }
    }

    private static InputStream open(String path) throws Exception {
        if (path.startsWith("content://")) {
            LAppDelegate delegate = LAppDelegate.getInstance();
            android.app.Activity activity = delegate == null ? null : delegate.getActivity();
            return activity == null ? null : activity.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }
}
