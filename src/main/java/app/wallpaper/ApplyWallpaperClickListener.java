/*
 * Handles two buttons of the custom wallpaper screen, chosen by the action code given at
 * construction: 0 opens the image picker, and any other value applies the picked image. Applying
 * copies the image behind the activity's imageUri into the wallpaper file from FileUtils. It
 * writes a ".tmp" sibling first, then renames it into place, or copies it byte by byte when the
 * rename fails. On success it saves the activity's transform, sets the "custom_wallpaper_enabled"
 * preference, asks the running Launcher to reload the wallpaper, shows a success toast and
 * finishes the activity; an exception while copying shows the failure toast and leaves the
 * activity open.
 */
package app.wallpaper;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.files.FileUtils;
import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;
import com.dahai.browser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ApplyWallpaperClickListener implements View.OnClickListener {

    public final CustomWallpaperActivity activity;

    /**
     * Selects the behaviour in onClick: 0 opens the picker, and every other value runs the apply
     * path.
     */
    public final int action;

    public ApplyWallpaperClickListener(CustomWallpaperActivity customWallpaperActivity, int i) {
        this.action = i;
        this.activity = customWallpaperActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CustomWallpaperActivity customWallpaperActivity = this.activity;
                int defaultFlag = CustomWallpaperActivity.DEFAULT_FLAG;
                customWallpaperActivity.openImagePicker();
                return;
            default:
                CustomWallpaperActivity customWallpaperActivity2 = this.activity;
                Uri uri = customWallpaperActivity2.imageUri;
                // With no image chosen yet, the apply button falls back to the picker instead of
                // reporting a failure.
                if (uri == null) {
                    customWallpaperActivity2.openImagePicker();
                } else {
                    File wallpaperFile = FileUtils.getWallpaperFile();
                    File parentFile = wallpaperFile.getParentFile();
                    // The temporary file is created in the wallpaper file's parent directory, so
                    // without a parent there is nowhere to write and the apply is reported as
                    // failed.
                    if (parentFile == null) {
                        Toast.makeText(customWallpaperActivity2, R.string.wallpaper_apply_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // A file: uri may point at the current wallpaper file itself. In that case
                        // the file is used as is and no copy is made. Canonical paths are compared
                        // so that "." and ".." segments or links resolve to the same string. If
                        // the lookup throws, sameFile stays false and the copy path runs.
                        boolean sameFile = false;
                        if ("file".equalsIgnoreCase(uri.getScheme())) {
                            try {
                                sameFile = new File(uri.getPath()).getCanonicalPath().equals(wallpaperFile.getCanonicalPath());
                            } catch (Exception e) {
                            }
                        }
                        // Same success steps as the copy path: the transform and enabled flag are
                        // written to prefs before the launcher reload is requested.
                        if (sameFile) {
                            SharedPreferences prefs = LauncherFlags.getPrefs();
                            customWallpaperActivity2.saveTransform(prefs);
                            prefs.edit().putBoolean("custom_wallpaper_enabled", true).apply();
                            // Launcher.instance is null when no launcher is running; then only the
                            // preferences record the change.
                            Launcher launcher = Launcher.instance;
                            if (launcher != null) {
                                launcher.reloadCustomWallpaper();
                            }
                            Toast.makeText(customWallpaperActivity2, R.string.wallpaper_apply_success, Toast.LENGTH_SHORT).show();
                            customWallpaperActivity2.finish();
                        } else {
                            // For a target named X the temporary file is X.tmp in the same
                            // directory, so the later renameTo stays within one directory.
                            File tempFile = new File(parentFile, wallpaperFile.getName() + ".tmp");
                            try {
                                // ContentResolver.openInputStream accepts content: and file: uris
                                // and can return null, which is reported as a failure below.
                                InputStream inputStream = customWallpaperActivity2.getContentResolver().openInputStream(uri);
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                                    try {
                                        if (inputStream == null) {
                                            Toast.makeText(customWallpaperActivity2, R.string.wallpaper_apply_failed, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Reads until read returns -1 at end of stream; for
                                            // example a 20,000-byte image takes reads of 8192,
                                            // 8192 and 3616 bytes. The same buffer is reused for
                                            // the fallback copy.
                                            byte[] buffer = new byte[8192];
                                            while (true) {
                                                int read = inputStream.read(buffer);
                                                if (read == -1) {
                                                    break;
                                                } else {
                                                    fileOutputStream.write(buffer, 0, read);
                                                }
                                            }
                                            fileOutputStream.flush();
                                            // The existing wallpaper is deleted first because
                                            // File.renameTo can fail when the destination already
                                            // exists on some platforms.
                                            if (tempFile.exists()) {
                                                if (wallpaperFile.exists()) {
                                                    wallpaperFile.delete();
                                                }
                                                // Fall back to copying when the rename fails
                                                if (!tempFile.renameTo(wallpaperFile)) {
                                                    // The temporary file is deleted whether the fallback
                                                    // copy finishes or throws. A thrown error is
                                                    // rethrown so that the outer catch shows the failure
                                                    // toast.
                                                    try {
                                                        FileInputStream fileInputStream = new FileInputStream(tempFile);
                                                        try {
                                                            try (FileOutputStream copyStream = new FileOutputStream(wallpaperFile)) {
                                                                while (true) {
                                                                    int read = fileInputStream.read(buffer);
                                                                    if (read == -1) {
                                                                        break;
                                                                    } else {
                                                                        copyStream.write(buffer, 0, read);
                                                                    }
                                                                }
                                                                copyStream.flush();
                                                            }
                                                        } catch (Throwable e) {
                                                            try {
                                                                fileInputStream.close();
                                                            } catch (Throwable suppressed) {
                                                                e.addSuppressed(suppressed);
                                                            }
                                                            throw e;
                                                        }
                                                        fileInputStream.close();
                                                    } catch (Throwable e) {
                                                        tempFile.delete();
                                                        throw e;
                                                    }
                                                    tempFile.delete();
                                                }
                                            }
                                            // Success steps match the same-file branch; they run
                                            // even when the temporary file is missing at the
                                            // exists check.
                                            SharedPreferences prefs2 = LauncherFlags.getPrefs();
                                            customWallpaperActivity2.saveTransform(prefs2);
                                            prefs2.edit().putBoolean("custom_wallpaper_enabled", true).apply();
                                            Launcher launcher2 = Launcher.instance;
                                            if (launcher2 != null) {
                                                launcher2.reloadCustomWallpaper();
                                            }
                                            Toast.makeText(customWallpaperActivity2, R.string.wallpaper_apply_success, Toast.LENGTH_SHORT).show();
                                            customWallpaperActivity2.finish();
                                        }
                                    } catch (Throwable e) {
                                        try {
                                            fileOutputStream.close();
                                        } catch (Throwable suppressed) {
                                            e.addSuppressed(suppressed);
                                        }
                                        throw e;
                                    }
                                    fileOutputStream.close();
                                } catch (Throwable e) {
                                    // The input stream can be null here, so it is only closed when
                                    // it was actually opened.
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Throwable suppressed) {
                                            e.addSuppressed(suppressed);
                                        }
                                    }
                                    throw e;
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (Exception e2) {
                                // Only Exception is caught: I/O errors from opening, reading,
                                // writing or closing any stream end here. The activity is not
                                // finished, so the picked image stays available.
                                Toast.makeText(customWallpaperActivity2, R.string.wallpaper_apply_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                return;
        }
    }
}
