/*
 * Declares the operations the rest of the app calls on a browser tab, from navigation, loading and
 * history to media, blocking, privacy and printing, plus a few shared constants. Default methods
 * cover core type, desktop mode, ad-mark mode and night mode. applyNightMode uses only the
 * interface's own evaluateJavascript and setBackgroundColor, so every implementation gets it
 * through those two methods.
 */
package app.history;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import adblock.BlockingInfo;

import app.bookmark.data.History;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.popup.style.PopupConfig;

import com.alvaza.browser.cardslide.CardItemView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

import search.LoadRequest;
import app.text.StringFormatter;

public interface BrowserView {
    /**
     * Interface fields are implicitly public static final, so this is read once from
     * NetworkUtils.homeUrl when the interface is initialised.
     */
    String defaultUrl = NetworkUtils.homeUrl;
    /**
     * One zero-length text/plain response object is shared by every caller, and its stream is
     * created only once, here.
     */
    static final WebResourceResponse emptyResponse = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
    final class ResponseCache {
        public Map<String, String> headers;
        public BufferedInputStream stream;
    }
    /**
     * There is one static list for all implementations and callers, not one per tab, and ArrayList
     * itself is not synchronised.
     */
    ArrayList<String> pendingUrls = new ArrayList<>();
    /**
     * This is a plain substring test anywhere in the string, so a URL that only mentions ya.ru in
     * its query also matches. An empty URL returns false.
     */
    static boolean isYandexUrl(String url) {
        return !StringUtils.isEmpty(url) && (url.contains("yandex.com") || url.contains("yandex.ru") || url.contains("ya.ru"));
    }

    void setVisibility(int el);
    void setBackgroundColor(int el);
    void setUserAgent(String el);

    void clearHistory();

    void destroy();

    void onResume();

    void onPause();

    Bitmap captureScreenshot(boolean el);

    void stopLoading();

    void reload();
    boolean canGoBack();
    boolean canGoForward();

    void resetZoom();

    String getUrl();

    Bitmap getFavicon();

    Bitmap captureThumbnail();

    PopupConfig.PopupFactory getLongClickBuilder();

    String getDownloadUrl();

    String getTransUrl();

    History getHistory();

    void setHistory(History el);

    void setFavicon(Bitmap el);

    String getTitle();

    void setDownloadUrl(String el);

    boolean isBookmarked();

    void setSearchWord(String el);

    String getSearchWord();

    CardItemView getCardView();
    void setContentFilter(LoadRequest el);

    void loadUrl(String el);

    void setOpenBackStage(boolean el);

    boolean isBlockingEnabled(boolean el);
    /**
     * Implementations that don't override this report core type 0.
     */
    default int getCoreType(){
        return 0;
    }

    void evaluateJavascript(String el, ValueCallback<String> el_2);

    boolean isDownloadPending();

    boolean isDownloading();

    BlockingInfo getBlockingInfo();

    boolean isScrolling();

    void setCanOpenApp(boolean el);

    void setSlider(boolean el);

    void setJavaScriptEnabled(boolean el);

    void setCanDownLoadApk(boolean el);

    default boolean isDesktopMode() {
        return false;
    }

    void setJsRunAtPagefinished(boolean el);

    boolean isFullscreen();

    boolean isFullScreenVideo();

    void setNoPic(boolean el);
    /**
     * Wraps a CSS rule in a javascript: snippet that appends a style element to the page head. The
     * rule dims the page to 90% brightness and sets the html background to #C7EDCC at night or
     * #FFFFFF by day. The CSS sits inside a single-quoted JS string, so it must contain no single
     * quote.
     */
    default void applyNightMode(boolean isNight) {
        String script = String.format(
                "javascript:(" +
                        "function(){" +
                        "var style=document.createElement('style');" +
                        "style.type='text/css';" +
                        "style.innerHTML='%s';" +
                        "document.head.appendChild(style);" +
                        "})()",
                StringFormatter.concat
                        (
                                "html {" +
                                        "-webkit-filter: brightness(0.9) !important; " +
                                        "filter: brightness(0.9) !important;" +
                                        "background-color: ",
                                isNight ? "#C7EDCC" : "#FFFFFF",
                                " !important;}"
                        )
        );
        // With a null callback the script's result is ignored.
        evaluateJavascript(script, null);
        // -1 is the color int 0xFFFFFFFF, opaque white, so by day the view background matches the
        // injected page color.
        setBackgroundColor(isNight ? Color.parseColor("#C7EDCC") : -1);
    }

    boolean isNoImage();
    default void setMarkAdMode(boolean el){
    }

    boolean isAdBlocked();

    boolean isLoading();

    boolean isWebViewReady();

    void showFindDialog();

    boolean isTranslating();

    void setMouseMove(boolean el);

    void setVisibeNoCapture(int el);

    View getViewI();

    boolean canGoTop();

    boolean isBlockedUrl(String url);

    void setDisableGesture(boolean el);

    void setOverflowYScrollToTop(boolean el);

    void pauseVideo();

    void clearFormData();

    void clearCookies();

    String getUserAgent();

    void goBack();

    void goForward();

    void setPrivateMode(boolean el);

    void clearCache(boolean el);

    void pauseMedia();

    PrintDocumentAdapter createPrintAdapter(String jobName);

    /**
     * A tab opened behind the current one; its card goes under the others.
     */
    boolean isBackground();

    /**
     * While true the card stack leaves touches to the page.
     */
    boolean isTouchLocked();

    boolean isSwipeEnabled();

    void runTranslation();

    boolean hasBlockedItems();
}
