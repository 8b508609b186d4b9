/*
 * Helpers for files and storage locations in an Android app: directory lookup and creation,
 * file-name cleanup and uniqueness, size formatting, resolving content URIs to paths, and
 * MediaStore-based saving, locating, sharing and deleting in the public Downloads collection. It
 * also imports Live2D model zips. extractZip spools the incoming stream to a temp file, then
 * detectZipCharset picks UTF-8 or GB18030 for entry names, findModelName picks a folder name, and
 * the entries are unpacked under the output directory. A separate step shrinks large PNG/JPEG
 * textures in place. Most methods catch errors themselves and return null, an empty string or
 * false instead of throwing. extractZip and listZipEntryNames rethrow through sneakyThrow.
 */
package app.files;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.ModelZipImporter;
import com.alvaza.browser.live2d.WatermarkConfirmListener;
import com.dahai.browser.R;

import app.activity.DownloadActivity;
import app.io.StreamUtils;
import app.text.StringFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {
    /**
     * Shared single-thread executor, so tasks submitted here run one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));

    public static String pathCache = "";
    /**
     * Characters removed outright by toSafeFileName: backtick, slash, colon, asterisk, question
     * mark, both quote kinds (including the full-width ones), angle brackets, pipe, CR, LF and
     * tab.
     */
    public static Pattern illegalCharPattern = Pattern.compile("[\\`/:\\*\\?\"'<>\\|\\r\\n\\t“‘]");
    /**
     * Matches a run of one or more spaces, so each run collapses to a single underscore rather
     * than one underscore per space.
     */
    public static Pattern spacesPattern = Pattern.compile(" +");

    public static boolean isExistingFile(String path) {
        return StringUtils.isNotEmpty(path) && StringFormatter.isExistingPath(path);
    }

    /**
     * Depth-first delete. Children are removed before their directory, because File.delete fails
     * on a non-empty directory. Null or missing input is a no-op, and each delete result is
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // listFiles returns null on an I/O error; the directory delete below is still attempted in
        // that case.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Scales by 1024 at each step and stops at the first unit whose value is below 1 of the next
     * unit. Examples: 500 gives kb 0.49, so "500.00B"; 1536 gives kb 1.5 and mb below 1, so
     * "1.50KB". Zero or negative returns "0K".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0K";
        }
        double d = size;
        double kb = d / 1024;
        // kb is always positive here because size is above 0, so this is simply the
        // under-1024-bytes case.
        if (kb < 1 && kb > 0) {
            return String.format("%.2fB", d);
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format("%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format("%.2fMB", mb);
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return String.format("%.2fGB", gb);
        }
        return String.format("%.2fTB", tb);
    }

    /**
     * Returns the wallpaper file under the app's internal files directory and creates its parent
     * folder if needed. The file itself is not created, so callers must check exists() before
     * reading.
     */
    public static File getWallpaperFile() {
        File file = new File(CandyApplication.appContext.getFilesDir(), "wallpaper/screen0_wallpaper.png");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Returns the DISPLAY_NAME of the first matching row. It returns null when there is no row, no
     * cursor, or the query throws, because the exception is only printed.
     */
    public static String queryDisplayName(Context ctx, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
        try (Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as queryDisplayName but reads the DATA column, which holds a file-system path
     * where the provider fills it. getRealPathFromUri uses it for both download and media
     * documents.
     */
    private static String queryDataColumn(Context ctx, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        try (Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults to the public Downloads directory but lets the "defaultDownloadPath" preference
     * override it. The result is normalised to end with "/" so callers can append a file name
     * directly.
     */
    public static String getDownloadDir() {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
        dir = DownloadActivity.getSharedPreferences().getString("defaultDownloadPath", dir);
        if (!dir.endsWith("/")) {
            dir = StringFormatter.append(dir, "/");
        }
        return dir;
    }

    /**
     * Returns "" for a null URI. For http(s) URLs the name comes from the URL text through
     * guessFileName, with no prefix, instead of a provider query. For other URIs it queries all
     * columns and reads DISPLAY_NAME if present, returning null when absent or on error.
     */
    public static String getDisplayNameFromUri(Context ctx, Uri uri) {
        if (uri == null) {
            return "";
        }
        final String uriString = uri.toString();
        if (NetworkUtils.isHttpUrl(uriString)) {
            return guessFileName(uriString, null);
        }
        String displayName = null;
        // A null projection asks for every column; the index check tolerates providers that do not
        // expose DISPLAY_NAME.
        try (Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                if (index > -1) {
                    displayName = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * Maps file: and content: URIs to a file-system path by branching on the document provider
     * authority. Unmatched cases fall back to uri.getPath(), which for a content URI is only the
     * URI path, not a real file location. Note that one download branch returns a display name
     * rather than a path.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            return uri.getPath();
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // Document ids look like "primary:DCIM/a.jpg"; the part after the colon is
                    // appended to the external storage root, giving ".../DCIM/a.jpg". Non-primary
                    // volumes fall through to the final getPath.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // On Android 10 and later, download ids prefixed "msf:" are handed to
                    // getDisplayNameFromUri, so the caller receives a file name, not a full path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && StringUtils.isNotEmpty(id) && id.startsWith("msf:")) {
                        return getDisplayNameFromUri(context, uri);
                    }
                    // A "raw:" id already carries the absolute path after its four-character
                    // prefix, for example "raw:/storage/x.pdf" becomes "/storage/x.pdf".
                    if (StringUtils.isNotEmpty(id) && id.startsWith("raw:")) {
                        return id.substring(4);
                    }
                    // Any remaining id is parsed with Long.valueOf, so it must be numeric, and is
                    // looked up in the public downloads provider.
                    String name = queryDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                    // Rewrites a DATA value starting with "/external_files/" onto the real
                    // external storage root.
                    if (StringUtils.isNotEmpty(name) && name.startsWith("/external_files/")) {
                        name = name.replace("/external_files", Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                    return name;
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    Uri mediaUri = uri;
                    // The id type selects the media collection. An unrecognised type keeps the
                    // original URI, and the "_id=?" lookup is then run against it.
                    switch (type) {
                        case "image":
                            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }
                    // split[1] is the numeric row id, for example "image:42" queries the Images
                    // collection with _id = 42.
                    return queryDataColumn(context, mediaUri, "_id=?", new String[] { split[1] });
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Strips illegal characters, then turns each space run into one underscore, for example "a
     * b?.txt" becomes "a_b.txt". Empty input yields a generated "file" name instead of an empty
     * string.
     */
    public static String toSafeFileName(String text) {
        if (StringUtils.isEmpty(text)) {
            return generateDefaultName(null);
        }
        String safeName = text;
        safeName = illegalCharPattern.matcher(safeName).replaceAll("");
        safeName = spacesPattern.matcher(safeName).replaceAll("_");
        return safeName;
    }

    /**
     * Prefix, defaulting to "file", followed directly by the DateFormats.timestampForFile() value
     * with no separator.
     */
    public static String generateDefaultName(String prefix) {
        if (StringUtils.isEmpty(prefix)) {
            prefix = "file";
        }
        return StringFormatter.startBuilder(prefix).append(DateFormats.timestampForFile()).toString();
    }

    /**
     * Cleans the name, caps it at 86 characters so the appended timestamp keeps the result
     * bounded, then passes it and the timestamp to the "{}{}" template.
     */
    public static String makeUniqueName(String baseName) {
        if (StringUtils.isEmpty(baseName)) {
            return generateDefaultName(null);
        }
        String safeName = toSafeFileName(baseName);
        if (safeName.length() > 86) {
            safeName = safeName.substring(0, 86);
        }
        return androidx.activity.n_2.v("{}{}", safeName, DateFormats.timestampForFile());
    }

    public static String guessFileName(String url, String prefix) {
        // 从 URL 路径中提取文件名
        String fileName = StringUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1);

        // 移除 querystring 参数
        if (StringUtils.isNotEmpty(fileName) && fileName.contains("?")) {
            // Keeps only the part before the first "?", so "play?id=3" becomes "play".
            fileName = fileName.split("\\?")[0];
        }

        // 如果抽取的原始名称为空，用前缀加时间戳拼接文件名
        if (StringUtils.isEmpty(fileName)) {
            // The default prefix here is "file_", with an underscore, unlike generateDefaultName's
            // "file".
            fileName = StringFormatter.startBuilder(StringUtils.isEmpty(prefix) ? "file_" : prefix).append(DateFormats.timestampForFile()).toString();
        }

        // 没有扩展名时，尝试从 URL 查询参数里找 mime_type / type 等
        if (!fileName.contains(".")) {
            // Scans the full URL's query string, not the stripped name. The first
            // mime_type/type/mimetype parameter whose value maps to an extension wins. Example:
            // ".../play?id=3&mime_type=video%2Fmp4" yields fileName "play"; the value contains
            // "mp4", so the result is "play.mp4".
            String ext = null;
            int qIdx = url == null ? -1 : url.indexOf('?');
            if (qIdx >= 0) {
                String query = url.substring(qIdx + 1);
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String k = pair.substring(0, eq).trim();
                    String kl = k.toLowerCase(java.util.Locale.ROOT);
                    if ("mime_type".equals(kl) || "type".equals(kl) || "mimetype".equals(kl)) {
                        String vv = pair.substring(eq + 1).toLowerCase(java.util.Locale.ROOT);
                        // Keyword order matters because checks are substring tests. "mp4" is
                        // tested first, so a value such as "audio/mp4" maps to mp4, not m4a.
                        if (vv.contains("mp4")) {
                            ext = "mp4";
                        } else if (vv.contains("m4a")) {
                            ext = "m4a";
                        } else if (vv.contains("webm")) {
                            ext = "webm";
                        } else if (vv.contains("mkv")) {
                            ext = "mkv";
                        } else if (vv.contains("flv")) {
                            ext = "flv";
                        } else if (vv.contains("mov") || vv.contains("quicktime")) {
                            ext = "mov";
                        } else if (vv.contains("m3u8") || vv.contains("mpegurl")) {
                            ext = "m3u8";
                        } else if (vv.contains("mp3")) {
                            ext = "mp3";
                        } else if (vv.contains("m4v")) {
                            ext = "m4v";
                        } else {
                            // 无法识别的类型继续查找后续参数
                            String guess = vv.contains("/") ? android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(vv) : null;
                            // Only a value that contains "/" is treated as a real MIME type for
                            // the platform MimeTypeMap lookup. Anything unmapped moves on to the
                            // next parameter.
                            if (guess == null) {
                                continue;
                            }
                            ext = guess;
                        }
                        // Stops at the first recognised parameter, so a later type parameter
                        // cannot override it.
                        break;
                    }
                }
            }
            // With no usable parameter the name stays extension-less.
            if (ext != null) {
                fileName = StringFormatter.concat(fileName, ".", ext);
            }
        }

        return fileName;
    }

    /**
     * The app-specific external Downloads folder, created with mkdir (not mkdirs) if missing,
     * returned with a trailing "/".
     */
    public static String getExternalDownloadDir() {
        File externalDownloadDir = CandyApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!externalDownloadDir.exists()) {
            externalDownloadDir.mkdir();
        }
        String dir = externalDownloadDir.getAbsolutePath();
        if (!dir.endsWith("/")) {
            dir = StringFormatter.append(dir, "/");
        }
        return dir;
    }

    /**
     * The extension is taken URL-style from the path, and anything unknown falls back to
     * "application/octet-stream", so callers always get a non-empty type.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Returns "pic/" under the launcher's cache directory and creates it if needed.
     */
    public static File getPicCacheDir() {
        // Without a launcher context it falls back to the download directory from getDownloadDir.
        if (Launcher.context == null) {
            return new File(getDownloadDir());
        }
        File externalDownloadDir = Launcher.context.getCacheDir();
        String dir = externalDownloadDir.getAbsolutePath();
        if (!dir.endsWith("/")) {
            dir = StringFormatter.append(dir, "/");
        }
        dir = StringFormatter.append(dir, "pic/");
        File picCacheDir = new File(dir);
        if (!picCacheDir.exists()) {
            picCacheDir.mkdir();
        }
        return picCacheDir;
    }

    /**
     * Finds a name not yet present in dir, first trying baseName itself and then numbered variants
     * built with the "{}_{}" template from the counter and baseName. Empty dir or name skips the
     * search and returns a generated default. dir is concatenated directly with the name, so it
     * must end with a separator.
     */
    public static String uniqueFileNameIn(String dir, String baseName) {
        if (StringUtils.isEmpty(dir) || StringUtils.isEmpty(baseName)) {
            return generateDefaultName(null);
        }
        ensureDirectory(dir);
        String name = baseName;
        int i = 0;
        while (true) {
            // The counter is incremented before the check, so the first numbered candidate uses 1:
            // for "a.txt" the order is "a.txt", then the 1 variant, then the 2 variant, and so on.
            i++;
            String path = StringFormatter.append(dir, name);
            if (!StringFormatter.isExistingPath(path)) {
                break;
            }
            name = androidx.activity.n_2.v("{}_{}", i, baseName);
        }
        return name;
    }

    public static byte[] readBytes(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * Cleans the name with toSafeFileName, then makes it unique inside the configured download
     * directory.
     */
    public static String uniqueDownloadFileName(String name) {
        String safeName = toSafeFileName(name);
        return uniqueFileNameIn(getDownloadDir(), safeName);
    }

    /**
     * Returns a document URI for the Downloads/xhai folder on primary storage and tries to make
     * that folder exist first. A preference flag records success so the creation is attempted at
     * most until it succeeds once. The same URI is returned whether or not the folder exists or
     * creation worked.
     */
    public static Uri getXhaiDownloadUri(Context ctx) {
        String id = StringFormatter.startBuilder("primary:").append(Environment.DIRECTORY_DOWNLOADS).append("/").append("xhai").toString();
        File xhaiDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xhai");
        if (!xhaiDir.isDirectory()) {
            boolean created = false;
            // Once the flag is set, creation is skipped even if the folder was later removed.
            if (!DownloadActivity.getSharedPreferences().getBoolean("download_subdir_ensured_xhai", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ctx != null) {
                    try {
                        android.content.ContentValues values = new android.content.ContentValues();
                        // On Android 10 and later, inserting a zero-byte ".nomedia" entry with
                        // this RELATIVE_PATH makes MediaStore create the folder, which direct
                        // mkdirs cannot do in shared storage there.
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/xhai");
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, ".nomedia");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                        // The entry stays pending while written and is published by the update
                        // below. A write IOException is ignored, so the empty entry is still
                        // published.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                        android.net.Uri uri = ctx.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            try (java.io.OutputStream os = ctx.getContentResolver().openOutputStream(uri)) {
                                if (os != null) {
                                    os.write(new byte[0]);
                                }
                            } catch (IOException ignored) {
                            }
                            android.content.ContentValues done = new android.content.ContentValues();
                            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            ctx.getContentResolver().update(uri, done, null, null);
                        }
                        created = true;
                    } catch (Throwable ignored) {
                    }
                } else if (ctx != null) {
                    // Before Android 10 the folder is created directly. created is set only when
                    // it did not exist, even if mkdirs fails.
                    if (!xhaiDir.exists()) {
                        xhaiDir.mkdirs();
                        created = true;
                    }
                }
                if (created) {
                    DownloadActivity.getSharedPreferences().edit().putBoolean("download_subdir_ensured_xhai", true).apply();
                }
            }
            return DocumentsContract.buildDocumentUri(
                    "com.android.externalstorage.documents",
                    id.toString());
        } else {
            return DocumentsContract.buildDocumentUri(
                    "com.android.externalstorage.documents",
                    id.toString());
        }
    }

    /**
     * Callback that fills the output stream opened by saveToDownloads; it must not close the
     * stream, because saveToDownloads closes it.
     */
    public interface StreamWriter {
        void write(java.io.OutputStream os);
    }

    public static String locateDownloadedFile(android.app.Activity launcherActivity, String path, String displayName) {
        if (path != null && path.startsWith("content://")) {
            return path;
        }
        if (path != null && StringFormatter.isExistingPath(path)) {
            return path;
        }
        if (displayName != null && launcherActivity != null) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), displayName);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] projection = { MediaStore.MediaColumns._ID };
                String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                String[] args = { displayName };
                // Several rows can share a display name; only the first returned row is used.
                try (Cursor cursor = launcherActivity.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, args, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        return ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id).toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes a new entry into the public Downloads collection through MediaStore and returns its
     * URI, or null on any failure. It requires Android 10 or later and a non-null activity. The
     * entry is inserted as pending, filled by the writer, then published. Failures remove the
     * half-written entry.
     */
    public static Uri saveToDownloads(android.app.Activity launcherActivity, String displayName, String mimeType, String subDirectory, StreamWriter writer) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || launcherActivity == null) {
            return null;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH is "Download" or "Download/<subDirectory>", which places the file in that
        // subfolder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, subDirectory != null ? StringFormatter.appendPart(new StringBuilder().append(Environment.DIRECTORY_DOWNLOADS), File.separator, subDirectory) : Environment.DIRECTORY_DOWNLOADS);
        // A pending entry stays hidden from other apps until IS_PENDING is reset to 0 after
        // writing.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        java.io.OutputStream os;
        try {
            uri = launcherActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            } else {
                os = null;
                try {
                    os = launcherActivity.getContentResolver().openOutputStream(uri);
                    if (os != null) {
                        writer.write(os);
                        // Publication happens only after writer.write returns; a throw from the
                        // writer goes to the catch, which deletes the entry.
                        android.content.ContentValues done = new android.content.ContentValues();
                        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        launcherActivity.getContentResolver().update(uri, done, null, null);
                        return uri;
                    } else {
                        // A null stream means nothing can be written, so the inserted row is
                        // removed rather than left pending.
                        launcherActivity.getContentResolver().delete(uri, null, null);
                        return null;
                    }
                } catch (Throwable ignored) {
                    // The outer catch only covers the insert itself, so a failed insert returns
                    // null without a cleanup attempt.
                    if (uri != null) {
                        try {
                            launcherActivity.getContentResolver().delete(uri, null, null);
                        } catch (Throwable ignore) {
                        }
                    }
                    return null;
                } finally {
                    StreamUtils.closeQuietly(os);
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Shows the "file does not exist" toast first, then opens the system document picker. Picker
     * activity-not-found errors are ignored.
     */
    public static void openDownloadsFolder(android.app.Activity launcherActivity) {
        ToastUtils.showThrottledResourceToast(R.string.file_not_exist);
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // INITIAL_URI asks the picker to start in the Downloads root.
            intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse("content://com.android.providers.downloads.documents/document/downloads"));
            launcherActivity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    public static void shareFile(android.app.Activity launcherActivity,String path, String displayNameFromUrl) {
        if (path != null && path.startsWith("content://")) {
            Uri contentUri = Uri.parse(path);
            String mime = null;
            try {
                mime = launcherActivity.getContentResolver().getType(contentUri);
            } catch (Throwable ignored) {
            }
            android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType(mime != null ? mime : "*/*");
            shareIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            launcherActivity.startActivity(android.content.Intent.createChooser(shareIntent, "分享文件"));
            return;
        }
        if (path != null && StringFormatter.isExistingPath(path)) {
            if (FileUtils.isExistingFile(path)) {
                File file = new File(path);
                String mime = FileUtils.getMimeType(path);
                android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                // A raw file path cannot be shared across apps, so it is wrapped as a content URI
                // from the app's FileProvider authority.
                Uri fileUri = FileProvider.getUriForFile(launcherActivity, "com.dahai.browser.FileProvider", file);
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(mime);
                shareIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                launcherActivity.startActivity(android.content.Intent.createChooser(shareIntent, "分享文件"));
            } else {
                ToastUtils.showResourceToast(R.string.file_not_exist);
            }
        } else if (displayNameFromUrl != null && launcherActivity != null) {
            // Falls back to MediaStore because a public-Downloads path may not be readable as a
            // file on Android 10 and later. The row's own MIME type is reused.
            Uri shareUri = null;
            String mimeType = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE };
                String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                String[] args = { displayNameFromUrl };
                try (Cursor cursor = launcherActivity.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, args, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        mimeType = cursor.getString(1);
                        shareUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                    }
                }
            }
            if (shareUri != null) {
                android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
                shareIntent.setType(mimeType != null ? mimeType : "*/*");
                shareIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                launcherActivity.startActivity(android.content.Intent.createChooser(shareIntent, "分享文件"));
            } else {
                openDownloadsFolder(launcherActivity);
            }
        } else {
            ToastUtils.showResourceToast(R.string.file_not_exist);
        }
    }

    /**
     * On Android 10 and later, deletes by display name from the Downloads, Images, Video and Audio
     * collections. Every matching row in each collection is removed, not just one. Failures per
     * collection are ignored. Earlier versions and null arguments do nothing.
     */
    public static void deleteDownloadsByName(android.app.Activity launcherActivity, String displayName) {
        if (launcherActivity == null || displayName == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        String where = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] args = { displayName };
        // Queried separately because a file saved under Downloads may also be indexed in the media
        // collections.
        Uri[] uris = {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        };
        for (Uri uri : uris) {
            try {
                launcherActivity.getContentResolver().delete(uri, where, args);
            } catch (Throwable ignored) {
            }
        }
    }

    // 纹理降采样：按 2 的倍数采样直到最大边 ≤ maxSize，返回处理的图片数。
    // 其它错误一律容错跳过。
    public static int downscaleTextures(File dir, int maxSize) {
        // Returns 0 when dir is not a listable directory. Subdirectories are walked recursively
        // and their counts added.
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int processed = 0;
        for (File f : files) {
            if (f == null) {
                continue;
            }
            if (f.isDirectory()) {
                // The recursive count is added here, so the total covers the whole tree.
                processed += downscaleTextures(f, maxSize);
                continue;
            }
            String name = f.getName();
            if (name == null) {
                continue;
            }
            String lower = name.toLowerCase(Locale.US);
            if (!(lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
                continue;
            }
            String path = f.getAbsolutePath();
            // 1. 只读尺寸
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            // A non-positive size means the bounds decode could not read the file as an image, so
            // it is left untouched.
            if (w <= 0 || h <= 0) {
                continue;
            }
            // 2. 计算采样率
            int sample = 1;
            // Doubles the sample until both sides fit. Example: 3000x2000 with maxSize 1024 tries
            // sample 2 (1500 still too wide), then 4 (750x500), so sample is 4.
            while (w / sample > maxSize || h / sample > maxSize) {
                sample *= 2;
            }
            if (sample == 1) {
                continue;
            }
            // 3. 解码并重编码到同目录的 .predownscale.tmp，成功才覆盖
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inSampleSize = sample;
            Bitmap bm = BitmapFactory.decodeFile(path, decodeOpts);
            if (bm == null) {
                continue;
            }
            boolean isPng = lower.endsWith(".png");
            boolean ok = false;
            // The temp name sits beside the original so that renameTo stays on the same file
            // system.
            File tmp = new File(f.getParentFile(), f.getName() + ".predownscale.tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                // PNG keeps the lossless format (quality is ignored for it), and JPEG is
                // re-encoded at quality 90.
                ok = bm.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isPng ? 100 : 90, fos);
                if (!ok) {
                    throw new IOException("bitmap compress failed");
                }
                fos.flush();
            } catch (Throwable t) {
                ok = false;
            } finally {
                bm.recycle();
            }
            // The original is replaced only when encoding succeeded and the rename worked;
            // otherwise the temp file is removed and the original kept.
            if (ok && tmp.renameTo(f)) {
                processed++;
                Log.i("TexturePreDownscale", "downscaled " + f.getName() + " -> sample=" + sample);
            } else {
                tmp.delete();
            }
        }
        return processed;
    }

    /**
     * Result of detectZipCharset: the charset chosen for entry names and every entry name decoded
     * with it.
     */
    public static final class ZipInfo {
        public Charset charset;
        public ArrayList<String> entries;
    }

    /**
     * Looks at top-level entries only and takes the first .moc3 or .moc file as the model base
     * name. Without one it returns null, whatever topDirName says. With one, a non-empty cleaned
     * topDirName wins over the base name. Example: entries "model.moc3" and "textures/a.png" with
     * an empty topDirName give "model".
     */
    public static String findModelName(String topDirName, ArrayList<String> entries) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        String base = null;
        for (String raw : entries) {
            if (raw == null) {
                continue;
            }
            // Backslashes are normalised and leading slashes removed, so "\\model.moc3" and
            // "/model.moc3" both count as top level.
            String e = raw.replace('\\', '/');
            while (e.startsWith("/")) {
                e = e.substring(1);
            }
            if (e.isEmpty()) {
                continue;
            }
            // 只匹配顶层
            if (e.indexOf('/') >= 0) {
                continue;
            }
            String lower = e.toLowerCase(java.util.Locale.US);
            if (lower.endsWith(".moc3") || lower.endsWith(".moc")) {
                // Strips five characters for ".moc3" or four for ".moc".
                base = e.substring(0, e.length() - (lower.endsWith(".moc3") ? 5 : 4));
                break;
            }
        }
        if (base == null) {
            return null;
        }
        // 用户显式给了 topDirName 优先采用
        String fromTopDir = sanitizeFileName(topDirName);
        // sanitizeFileName turns null into "", so a missing topDirName falls through to the base
        // name.
        if (!fromTopDir.isEmpty()) {
            return fromTopDir;
        }
        String safe = sanitizeFileName(base);
        return safe.isEmpty() ? null : safe;
    }

    /**
     * Cleans a folder or file name: trims it, turns path separators and colons into underscores,
     * collapses whitespace and control runs to one underscore, removes leading dots, caps at 64
     * characters and trims again. Example: " ..my model " becomes "my_model". Null gives "".
     */
    public static String sanitizeFileName(String raw) {
        if (raw == null) {
            return "";
        }
        String s = raw.trim();
        // 替换路径分隔
        s = s.replace('\\', '_').replace('/', '_').replace(':', '_');
        // 替换空白为下划线（包括 \t \n \r 等）
        s = s.replaceAll("[\\s\\p{Cntrl}]+", "_");
        // 以点开头的隐藏目录转普通名
        while (s.startsWith(".")) {
            // Every leading dot is removed, not just one, so ".." becomes "" and callers must
            // handle an empty result.
            s = s.substring(1);
        }
        // The cut comes before the final trim, so the result can be shorter than 64 characters.
        if (s.length() > 64) {
            s = s.substring(0, 64);
        }
        return s.trim();
    }

    /**
     * Returns "" for an empty path or a missing file, and null if the file cannot be opened.
     * readStream's own errors give "".
     */
    public static String readTextFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream inputStream = null;
        String res = null;
        try {
            inputStream = new FileInputStream(file);
            // readStream registers the stream with its CloseableList, so it is not closed here.
            res = readStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Overwrites the file with content and returns whether the write finished without an
     * exception. Empty content is rejected with false, so this cannot produce an empty file.
     */
    public static boolean writeTextFile(String content, String path) {
        // The FileWriter is registered with a CloseableList whose close runs when the inner try
        // exits.
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        FileWriter fw;
        try {
            try (CloseableList closeableList = new CloseableList()) {
                fw = new FileWriter(file);
                closeableList.register(fw);

                fw.write(content);
                fw.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unpacks a zip stream under outDir and returns the top-level names that were written to, in
     * first-seen order. When a model name is found every entry is placed under that one folder;
     * otherwise each entry's first path segment is its top-level name. shouldSkip can exclude
     * whole top-level names. Checked errors are rethrown unchecked through sneakyThrow.
     */
    public static LinkedHashSet<String> extractZip(final java.io.InputStream inputStream, final java.io.File outDir,
                                                  final WatermarkConfirmListener listener, final Predicate<String> shouldSkip, final String topDirName) {
        final String preCanon;
        try {
            // The canonical root plus a separator is the prefix every extracted path must start
            // with. The trailing separator stops a sibling such as "out2" from passing as inside
            // "out".
            preCanon = outDir.getCanonicalPath() + File.separator;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        // 第一次遍历检测字符集，确定是否为 GB18030，全部统一用于避免中文乱码
        ZipInfo zipInfo = null;
        java.io.File tmp = null;
        try {
            java.io.File cacheDir = null;
            try {
                android.content.Context app = CandyApplication.appContext;
                if (null != app) {
                    cacheDir = app.getCacheDir();
                }
            } catch (Throwable ignored) {}
            if (null == cacheDir) {
                // Falls back to the JVM temp directory when no application context is available.
                cacheDir = new java.io.File(System.getProperty("java.io.tmpdir", "/data/local/tmp"));
            }
            // The stream can only be read once, but it is needed twice, once for charset detection
            // and once for extraction, so it is first copied to a temp file. The finally block
            // deletes the temp file.
            tmp = java.io.File.createTempFile("live2d_unzip_", ".zip", cacheDir);
            try (java.io.OutputStream os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(tmp))) {
                StreamUtils.copy(inputStream, os);
            }
            // The same entry list feeds findModelName, so the model name is chosen before any file
            // is written.
            zipInfo = FileUtils.detectZipCharset(tmp);
            final Charset charset = zipInfo.charset;
            // 统一计算名
            final String modelDirName = findModelName(topDirName, zipInfo.entries);
            // 统计处理的顶层目录
            final LinkedHashSet<String> topDirs = new LinkedHashSet<>();

            // Reopened with the detected charset so entry names match those passed to
            // findModelName.
            try (ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(tmp), charset)) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String nameOrigin = entry.getName();
                    String entryName = nameOrigin == null ? "" : nameOrigin.replace('\\', '/');
                    while (entryName.startsWith("/")) entryName = entryName.substring(1);
                    if (StringUtils.isEmpty(entryName)) continue;

                    // 有模型名时统一放在该目录下，否则取条目路径的第一段作为顶层目录
                    final String primary;
                    String relPath = entryName;
                    // Example: with model name "hiyori", the entry "tex/a.png" is written to
                    // "hiyori/tex/a.png" and the top-level name is "hiyori". With no model name it
                    // would be "tex".
                    if (null != modelDirName) {
                        primary = modelDirName;
                        relPath = primary + '/' + entryName;
                    } else {
                        int idx = entryName.indexOf('/');
                        if (idx > 0) primary = entryName.substring(0, idx); else primary = entryName;
                    }

                    // Skipped entries are not recorded in topDirs and trigger no notification.
                    if (shouldSkip != null && shouldSkip.test(primary)) {
                        continue;
                    }

                    // LinkedHashSet.add returns true only for a new name, so the listener hears
                    // about each top-level name once. The listener's fields are passed on to
                    // ModelZipImporter.
                    if (primary != null && topDirs.add(primary) && listener != null) {
                        ModelZipImporter.notifyTopDirChanged((String[]) listener.activity, (ModelZipImporter.TopDirCallback) listener.text, primary);
                    }

                    // 防止条目路径跳出目标目录
                    File target = new File(outDir, relPath);
                    // getCanonicalPath resolves ".." segments, so an entry like "../x" resolves
                    // outside outDir and is skipped by the prefix check.
                    String normalized = target.getCanonicalPath();
                    if (StringUtils.isEmpty(normalized) || !normalized.startsWith(preCanon)) continue;

                    if (entry.isDirectory()) {
                        // A plain file already occupying a directory entry's path is deleted so
                        // the directory can be created.
                        if (target.exists() && !target.isDirectory()) {
                            target.delete();
                        }
                        target.mkdirs();
                    } else {
                        // 如果父路径的某一层是文件，先删除该文件再创建目录链
                        if (!target.exists() || !target.isDirectory()) {
                            // Walks upward while an ancestor exists as a plain file and deletes
                            // it, so the directory chain below can be created.
                            File parent = target.getParentFile();
                            while (parent != null && parent.exists() && !parent.isDirectory()) {
                                parent.delete();
                                parent = parent.getParentFile();
                            }
                            // parent is now the first ancestor that is missing or already a
                            // directory; only a missing one needs mkdirs.
                            if (parent != null && !parent.exists()) {
                                parent.mkdirs();
                            }
                            // The entry is written only if its directory is in place. A target
                            // that already exists as a directory is left untouched, and that file
                            // entry is silently dropped.
                            if (parent == null || (parent.exists() && parent.isDirectory())) {
                                try (java.io.OutputStream os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(target))) {
                                    StreamUtils.copy(zis, os);
                                }
                            }
                        }
                    }
                }
            }
            // The set holds names announced during extraction, including those whose entries were
            // later skipped by the path check.
            return topDirs;
        } catch (Throwable e) {
            // Checked exceptions from file I/O pass through unchanged but undeclared.
            throw sneakyThrow(e);
        } finally {
            if (tmp != null) {
                // The temp copy is deleted on success and failure alike.
                tmp.delete();
            }
        }
    }

    /**
     * Tries UTF-8 first and switches to GB18030 if any decoded name contains U+FFFD, the
     * replacement character, or if decoding throws IllegalArgumentException. With UTF-8 the first
     * name list is reused; otherwise the archive is read again.
     */
    public static ZipInfo detectZipCharset(java.io.File zipFile) {
        ZipInfo zipInfo = new ZipInfo();
        try {
            // listZipEntryNames rethrows through sneakyThrow, so a malformed-name
            // IllegalArgumentException reaches the catch below unchanged.
            ArrayList<String> names = listZipEntryNames(zipFile, StandardCharsets.UTF_8);
            boolean invalid = false;
            for (String n : names) {
                if (n != null && n.indexOf('\uFFFD') >= 0) {
                    invalid = true;
                    break;
                }
            }
            if (invalid) {
                // 中文乱码
                zipInfo.charset = Charset.forName("GB18030");
            } else {
                // 直接 UTF-8
                zipInfo.charset = StandardCharsets.UTF_8;
            }
            // The extra GB18030 pass re-reads the whole archive; names are not re-decoded from the
            // UTF-8 pass.
            zipInfo.entries = invalid ? listZipEntryNames(zipFile, zipInfo.charset) : names;
        } catch (IllegalArgumentException iae) {
            // 非有效 UTF-8 -> 回落 GB18030
            zipInfo.charset = Charset.forName("GB18030");
            // Errors from this second pass are not caught and propagate to the caller.
            zipInfo.entries = listZipEntryNames(zipFile, zipInfo.charset);
        }
        return zipInfo;
    }

    /**
     * Reads every entry header in archive order with the given charset. Any failure, including the
     * zip reader rejecting a name, is rethrown unchecked.
     */
    public static ArrayList<String> listZipEntryNames(java.io.File zipFile, Charset charset) {
        ArrayList<String> names = new ArrayList<>();
        // ZipInputStream decodes names with this charset unless an entry sets the UTF-8 flag.
        try (ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(zipFile), charset)) {
            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                String n = e.getName();
                if (null != n) {
                    names.add(n);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return names;
    }

    /**
     * Returns the asset's text with lines joined by CRLF, or "" for an empty path or an asset that
     * cannot be opened.
     */
    public static String readAssetText(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String res = "";
        try {
            // The asset stream is handed to readStream, which registers it for closing.
            res = readStream(CandyApplication.instance.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads text line by line with the platform default charset. Lines are rejoined with "\r\n"
     * between them and no trailing line break, so the original line endings are not preserved. A
     * null stream or any read error gives "".
     */
    public static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        StringBuffer res = new StringBuffer();
        try (CloseableList closeableList=new CloseableList()) {
            // Both the reader and the raw stream are registered with the CloseableList, whose
            // close runs when the try block ends.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            closeableList.register(bufReader);
            closeableList.register(inputStream);
            closeableList.register(inputStream);
            String line = "";
            int i = 0;
            while ((line = bufReader.readLine()) != null) {
                // The separator goes before every line except the first, so "a\nb\n" becomes
                // "a\r\nb".
                if (i != 0) {
                    res.append("\r\n");
                    res.append(line);
                } else {
                    res.append(line);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Partial text read before an error is discarded.
            return "";
        }
        return res.toString();
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so a checked exception is thrown without
        // being declared. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)", which satisfies the compiler's flow checks even though the method never
        // returns.
        throw (T) thrown;
    }
}
