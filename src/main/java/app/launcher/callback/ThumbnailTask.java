package app.launcher.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.alvaza.browser.launcher3.Launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.text.StringFormatter;
import app.files.NetworkUtils;
import app.history.FaviconTarget;
import search.LoadRequest;
import app.sniff.SniffCollector;

public final class ThumbnailTask implements Runnable {

    /** 任务类型：0=快捷方式图标 1=嗅探缩略图 */
    public final int kind;

    /** Launcher / FaviconTarget */
    public final KeyEvent.Callback target;

    public final String url;

    /** Integer / Context */
    public final Object indexOrContext;

    /** 快捷方式文本 / Referer */
    public final String referer;

    /** LoadRequest / 封面地址 */
    public final Object requestOrCover;

    /** Integer / 缩略图键 */
    public final Object typeOrKey;

    /**
     * Kind 0: the text argument is stored in the field named referer and reaches LaunchTask as the
     * shortcut text.
     */
    public ThumbnailTask(final Launcher launcher, final String url, final Integer index, final String referer, final LoadRequest request, final Integer type) {
        this.kind = 0;
        this.target = launcher;
        this.url = url;
        this.indexOrContext = index;
        this.referer = referer;
        this.requestOrCover = request;
        this.typeOrKey = type;
    }

    /**
     * Kind 1: the Launcher is kept only as a Context for getCacheDir(). Key and cover must be
     * non-null, because run() calls isEmpty() on both whenever a thumbnail is found.
     */
    public ThumbnailTask(final FaviconTarget faviconTarget, final Launcher launcher, final String url, final String referer, final String key, final String cover) {
        this.kind = 1;
        this.target = faviconTarget;
        this.indexOrContext = launcher;
        this.url = url;
        this.referer = referer;
        this.typeOrKey = key;
        this.requestOrCover = cover;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final Launcher launcher = (Launcher) this.target;
                final Bitmap icon = Launcher.defaultIcon;
                final LaunchTask launchTask = new LaunchTask(launcher, (Integer) this.indexOrContext, this.referer, (LoadRequest) this.requestOrCover, (Integer) this.typeOrKey);
                NetworkUtils.loadBitmap(this.url, Launcher.faviconCache, true, icon, launchTask);
                return;
            }
            default: {
                final FaviconTarget faviconTarget = (FaviconTarget) this.target;
                final Context context = (Context) this.indexOrContext;
                final String url = this.url;
                final String referer = this.referer;
                final String key = (String) this.typeOrKey;
                final String cover = (String) this.requestOrCover;
                InputStream inputStream = null;
                String thumbnail = null;
                // Null or non-http addresses skip the fetch, leave thumbnail null and record
                // nothing.
                if (url != null && url.startsWith("http")) {
                    final File thumbDir = new File(context.getCacheDir(), "sniff_thumbs");
                    thumbDir.mkdirs();
                    // 去掉查询参数后按哈希值命名缓存文件
                    final int queryIndex = url.indexOf(63);
                    final String baseUrl = queryIndex > 0 ? url.substring(0, queryIndex) : url;
                    // The name is "t" plus the hex hash plus ".jpg". A hash of 255 gives
                    // "tff.jpg", and a negative hash such as -1 gives eight digits,
                    // "tffffffff.jpg".
                    final String fileName = StringFormatter.newBuilder("t").append(Integer.toHexString(baseUrl.hashCode())).append(".jpg").toString();
                    final File thumbFile = new File(thumbDir, fileName);
                    // An existing file is reused as is, with no check of its size or age.
                    if (thumbFile.exists()) {
                        thumbnail = StringFormatter.newBuilder("file://").append(thumbFile.getAbsolutePath()).toString();
                    } else {
                        FileOutputStream outputStream = null;
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.setRequestMethod("GET");
                            // Connect and read each time out after 8000 ms, and a timeout lands in
                            // the catch below.
                            connection.setConnectTimeout(8000);
                            connection.setReadTimeout(8000);
                            connection.setInstanceFollowRedirects(true);
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Mobile Safari/537.36");
                            if (referer != null) {
                                connection.setRequestProperty("Referer", referer);
                            }
                            connection.connect();
                            // Only response codes below 300 are saved. For other codes no file is
                            // opened and thumbnail stays null.
                            if (connection.getResponseCode() < 300) {
                                inputStream = connection.getInputStream();
                                outputStream = new FileOutputStream(thumbFile);
                                final byte[] bytes = new byte[8192];
                                while (true) {
                                    final int read = inputStream.read(bytes);
                                    // read() returns -1 at end of stream, and the loop stops on
                                    // that and also on 0.
                                    if (read <= 0) {
                                        break;
                                    }
                                    outputStream.write(bytes, 0, read);
                                }
                                // Built with concatenation here, but the result has the same form
                                // as in the cache-hit branch.
                                thumbnail = "file://" + thumbFile.getAbsolutePath();
                            }
                        } catch (Exception e) {
                            // 下载失败时删除不完整的缓存文件
                            thumbFile.delete();
                        } finally {
                            // Streams and connection are closed in this finally block on success
                            // and failure alike, and errors from closing are ignored.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception e) {
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }

                if (thumbnail != null) {
                    // An empty key skips the per-key entry, but the default thumbnail can still be
                    // set.
                    if (!key.isEmpty()) {
                        faviconTarget.sniffCollector.addThumbnail(key, thumbnail);
                    }
                    if (cover.isEmpty()) {
                        final SniffCollector collector = faviconTarget.sniffCollector;
                        // The first thumbnail wins: the default is filled only while it is still
                        // null.
                        if (!thumbnail.isEmpty() && collector.defaultThumbnail == null) {
                            collector.defaultThumbnail = thumbnail;
                        }
                    }
                }
                return;
            }
        }
    }
}
