package app.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.print.PrintDocumentAdapter;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import adblock.BlockingInfo;

import app.adblock.AdBlockManager;
import app.adblock.AdFilterPrefs;
import app.bookmark.data.History;
import app.bookmark.data.HistorySaveTask;
import app.files.BitmapSaver;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.launcher.callback.AdMarkMenuTask;
import app.launcher.callback.DownloadTask;
import app.launcher.callback.LauncherCallbacks;
import app.launcher.callback.MarkAdElementTask;
import app.launcher2.MaintenanceTask;
import app.popup.style.TouchPointListener;
import app.popup.style.PopupConfig;
import app.script.ScriptInfo;
import app.search3.SearchEngine;
import app.sellador.SelladorPrefs;
import app.sniff.JsBridge;
import app.sniff.SniffCollector;
import app.sniff.SniffTaskCallable;
import app.tasks.BrowserTask;
import app.util2.Clock2;

import com.alvaza.browser.adblockclient.MatchResult;
import com.alvaza.browser.cardslide.CardItemView;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import search.LoadRequest;

/**
 * The web tab: one page of the browser, shown in a card of the main screen or embedded in a
 * dialog or another activity. Its clients report each page to the Launcher's toolbar, to the
 * browsing history, to the sniffer and to the ad-block badge.
 */
public class FaviconTarget extends WebView implements BrowserView {
    public static final String TAG = "FaviconTarget";
    public static final String tag = TAG;

    /**
     * The user agent of the "PC UA" page setting.
     */
    public static final String DESKTOP_UA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /**
     * Page script whose JSON result VideoInfoCallback reads: the og:image of the page and each
     * video with its poster. The media addresses also go to the sniff bridge.
     */
    static final String VIDEO_INFO_SCRIPT = "(function(){var og=document.querySelector('meta[property=\"og:image\"]');var v=[],m=[];"
            + "document.querySelectorAll('video,audio').forEach(function(e){var s=e.currentSrc||e.src||'';if(s){m.push(s);}"
            + "if(e.tagName=='VIDEO'){v.push({src:s,poster:e.poster||''});}});"
            + "try{if(m.length){window.sniffBridge.report(JSON.stringify(m));}}catch(e){}"
            + "return JSON.stringify({og:og?og.content:'',videos:v});})()";

    public final Launcher launcher;
    public final SniffCollector sniffCollector = new SniffCollector();
    /**
     * The page URL, taken on the main thread by UrlCaptureTask and read from loader threads.
     */
    public final String[] result = new String[1];
    public final PopupConfig.PopupFactory longClickBuilder;
    public MediaListener mediaListener;
    public BasePopupView textMenuPopup;
    // The list opened from an icon of the text menu (IconClickListener) and its builder
    public final PopupConfig.PopupFactory listPopupBuilder;
    public BasePopupView listPopup;
    public String selectedText = "";
    public ActionMode actionMode;
    // The page's own handling of the selection menu's items
    public ActionMode.Callback actionModeCallback;
    /**
     * Set by the Launcher when it wraps this tab in the card stack.
     */
    public CardItemView cardView;

    /**
     * An embedded page (privacy text, user page) is no browser page: nothing of it goes to the
     * toolbar, the sniffer or the blank-page check.
     */
    public boolean embedded;
    public boolean recordHistory = true;
    /**
     * A page may close its own window only when closable.
     */
    public boolean closable = true;
    /**
     * Set when a page setting changed; the page reloads once on the main thread.
     */
    public boolean needsRefresh;

    public boolean javaScriptEnabled = true;
    public boolean noPic;
    public boolean desktopUa;
    public boolean disableGesture;
    public boolean canOpenApp = true;
    public boolean canDownloadApk = true;
    public boolean markAdMode;
    public boolean openBackStage;
    public boolean slider;
    public boolean mouseMove;
    public boolean jsRunAtPageFinished = true;
    public boolean loading;
    public boolean scrolling;
    public boolean translating;

    public History history;
    public Bitmap favicon;
    public Bitmap thumbnail;
    public String transUrl;
    public String downloadUrl;
    public String searchWord;
    /**
     * The request of the page being loaded; its engine's input script runs when the page ends.
     */
    public LoadRequest contentFilter;
    public String pendingArchive;
    public final BlockingInfo blockingInfo = new BlockingInfo();
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * @param background whether the tab opens behind the current one
     */
    public FaviconTarget(Context context, boolean background) {
        super(context);
        this.launcher = context instanceof Launcher ? (Launcher) context : Launcher.instance;
        this.openBackStage = background;
        this.longClickBuilder = new PopupConfig.PopupFactory(context);
        this.listPopupBuilder = new PopupConfig.PopupFactory(context);
        sniffCollector.pageUrlProvider = new SniffTaskCallable(1, this);
        sniffCollector.sink = new LauncherCallbacks(this, launcher);
        mediaListener = sniffCollector::collectUrl;
        setWebViewClient(new Client());
        setWebChromeClient(new ChromeClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            boolean apk = "application/vnd.android.package-archive".equals(mimeType) || url.toLowerCase().contains(".apk");
            if (apk && !canDownloadApk) {
                return;
            }
            setDownloadUrl(url);
            if (launcher != null) {
                ThreadUtils.runInBackground(new DownloadTask(launcher, url, false, 0));
            }
        });
        addJavascriptInterface(new JsBridge(sniffCollector, context), "sniffBridge");
        addJavascriptInterface(new MarkAdBridge(), "dahaibrowser");
        setOnApplyWindowInsetsListener(new WindowInsetsConsumer());
        // The text menu opens where the finger last went down on the page.
        setOnTouchListener(new TouchPointListener(longClickBuilder));
        applySettings();
    }

    /**
     * Writes the tab's page settings into WebSettings.
     */
    public void applySettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(!noPic);
        settings.setBlockNetworkImage(noPic);
        // null restores WebView's own mobile user agent
        settings.setUserAgentString(desktopUa ? DESKTOP_UA : null);
    }

    /**
     * Loads the request's URL. A search request keeps its words; the no-picture mode applies
     * unless the site is on the picture list.
     */
    public void loadRequest(LoadRequest request) {
        if (request == null || StringUtils.isEmpty(request.url)) {
            return;
        }
        setContentFilter(request);
        if (request.config != null) {
            setSearchWord(request.title);
        }
        transUrl = request.url;
        translating = false;
        if (launcher != null) {
            noPic = launcher.noPicMode && !Launcher.hasPicture(request.url);
            applySettings();
        }
        loadUrl(request.url);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        onResume();
        requestFocus();
        post(new JobRunnable(this, 0));
    }

    public void refresh() {
        needsRefresh = false;
        reload();
    }

    /**
     * A page setting changed: apply it and reload the page once.
     */
    void settingChanged() {
        applySettings();
        if (!StringUtils.isEmpty(getUrl())) {
            needsRefresh = true;
            post(new JobRunnable(this, 0));
        }
    }

    /**
     * Cookies were removed; write the store out.
     */
    public void onValueReceived() {
        CookieManager.getInstance().flush();
    }

    /**
     * An item of the system selection menu: copy, cut, paste and select all act as the page
     * handles them; every other item opens the tab's own text menu on the selection.
     */
    public static void handleMenuItem(FaviconTarget tab, int itemId) {
        if (itemId == android.R.id.copy || itemId == android.R.id.cut || itemId == android.R.id.paste || itemId == android.R.id.selectAll) {
            tab.actionModeCallback.onActionItemClicked(tab.actionMode, tab.actionMode.getMenu().findItem(itemId));
            return;
        }
        tab.evaluateJavascript("window.getSelection().toString()", new Listener(tab));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        if (mode != null) {
            actionMode = mode;
            actionModeCallback = callback;
            Menu menu = mode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setOnMenuItemClickListener(new MenuItemClickListener(this));
            }
        }
        return mode;
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        scrolling = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrolling = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A tab that leaves the screen keeps a picture of its page for the tab list.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE && getVisibility() == View.VISIBLE) {
            captureScreenshot(false);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibeNoCapture(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public View getViewI() {
        return this;
    }

    @Override
    public CardItemView getCardView() {
        return cardView;
    }

    /**
     * Draws the page into a bitmap: the whole page at full size, or the visible part at a third of
     * its size, which is also kept as the thumbnail. Null while the view has no size.
     */
    @Override
    public Bitmap captureScreenshot(boolean full) {
        int width = getWidth();
        int height = full ? Math.max(getHeight(), computeVerticalScrollRange()) : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = full ? 1f : 1f / 3;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        if (!full) {
            canvas.translate(-getScrollX(), -getScrollY());
            thumbnail = bitmap;
        }
        draw(canvas);
        return bitmap;
    }

    @Override
    public Bitmap captureThumbnail() {
        return thumbnail;
    }

    /**
     * Saves the page as a PNG at path (the page-save menu passes the path here).
     */
    @Override
    public void setUserAgent(String path) {
        Bitmap bitmap = captureScreenshot(true);
        File file = new File(path);
        boolean saved = false;
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ThreadUtils.runOnMainThread(new SaveResultNotifier(this, saved, file, file.getName()));
    }

    /**
     * Saves the page as a web archive at path (the page-save menu passes the path here). A page
     * still loading is saved when it ends.
     */
    @Override
    public boolean isBlockedUrl(String path) {
        File file = new File(path);
        if (loading) {
            pendingArchive = path;
            ThreadUtils.runOnMainThread(new SaveResultNotifier(this, false, null, file.getName()));
            return false;
        }
        saveWebArchive(path, false, value -> ThreadUtils.runOnMainThread(new SaveResultNotifier(this, value != null, file, file.getName())));
        return true;
    }

    @Override
    public PrintDocumentAdapter createPrintAdapter(String jobName) {
        return createPrintDocumentAdapter(jobName);
    }

    @Override
    public void resetZoom() {
        for (int i = 0; i < 10 && zoomOut(); i++) {
        }
    }

    @Override
    public void showFindDialog() {
        showFindDialog(null, true);
    }

    @Override
    public Bitmap getFavicon() {
        return favicon != null ? favicon : super.getFavicon();
    }

    @Override
    public void setFavicon(Bitmap bitmap) {
        this.favicon = bitmap;
    }

    @Override
    public PopupConfig.PopupFactory getLongClickBuilder() {
        return longClickBuilder;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    @Override
    public boolean isDownloading() {
        return !StringUtils.isEmpty(downloadUrl);
    }

    /**
     * The URL the tab was asked for, which the page may not have reached yet.
     */
    @Override
    public String getTransUrl() {
        return transUrl != null ? transUrl : getUrl();
    }

    @Override
    public History getHistory() {
        return history;
    }

    @Override
    public void setHistory(History history) {
        this.history = history;
    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public void setSearchWord(String word) {
        this.searchWord = word;
    }

    @Override
    public String getSearchWord() {
        return searchWord;
    }

    @Override
    public void setContentFilter(LoadRequest request) {
        this.contentFilter = request;
    }

    @Override
    public void setOpenBackStage(boolean background) {
        this.openBackStage = background;
    }

    @Override
    public boolean isBackground() {
        return openBackStage;
    }

    /**
     * Ads are blocked unless the filter is off or the page's host holds a site of the ad white
     * list (the list's own rule: host "v.qq.com" matches "qq.com").
     */
    @Override
    public boolean isBlockingEnabled(boolean ignored) {
        if (embedded || !AdFilterPrefs.isFilterEnabled()) {
            return false;
        }
        String host = result[0] == null ? null : Uri.parse(result[0]).getHost();
        if (host != null && Launcher.adWhiteList != null) {
            for (String site : new ArrayList<>(Launcher.adWhiteList)) {
                if (host.contains(site)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public BlockingInfo getBlockingInfo() {
        return blockingInfo;
    }

    @Override
    public boolean hasBlockedItems() {
        return blockingInfo.blockCount > 0;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public boolean canGoTop() {
        return getScrollY() > 0;
    }

    @Override
    public void setOverflowYScrollToTop(boolean toTop) {
        if (toTop) {
            evaluateJavascript("window.scrollTo(0,0)", null);
        }
    }

    /**
     * The "can open apps" page setting.
     */
    @Override
    public boolean isDownloadPending() {
        return canOpenApp;
    }

    @Override
    public void setCanOpenApp(boolean can) {
        this.canOpenApp = can;
    }

    @Override
    public void setCanDownLoadApk(boolean can) {
        this.canDownloadApk = can;
    }

    @Override
    public void setSlider(boolean slider) {
        this.slider = slider;
    }

    /**
     * The card stack leaves touches to the page while gestures are off or a slider is touched.
     */
    @Override
    public boolean isTouchLocked() {
        return disableGesture || slider;
    }

    @Override
    public void setDisableGesture(boolean disable) {
        this.disableGesture = disable;
    }

    /**
     * True while the tab's gestures are off (the page menu offers to turn them on).
     */
    @Override
    public boolean isSwipeEnabled() {
        return disableGesture;
    }

    @Override
    public void setMouseMove(boolean mouseMove) {
        this.mouseMove = mouseMove;
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        this.javaScriptEnabled = enabled;
        settingChanged();
    }

    /**
     * The JavaScript page setting.
     */
    @Override
    public boolean isWebViewReady() {
        return javaScriptEnabled;
    }

    @Override
    public void setJsRunAtPagefinished(boolean run) {
        this.jsRunAtPageFinished = run;
    }

    @Override
    public void setNoPic(boolean noPic) {
        this.noPic = noPic;
        settingChanged();
    }

    @Override
    public boolean isNoImage() {
        return noPic;
    }

    /**
     * The page menu's UA switch: true for the desktop user agent.
     */
    @Override
    public void setPrivateMode(boolean desktop) {
        this.desktopUa = desktop;
        settingChanged();
    }

    @Override
    public boolean isAdBlocked() {
        return desktopUa;
    }

    @Override
    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    @Override
    public boolean isDesktopMode() {
        return markAdMode;
    }

    @Override
    public void setMarkAdMode(boolean on) {
        this.markAdMode = on;
    }

    @Override
    public boolean isFullscreen() {
        return customView != null;
    }

    @Override
    public boolean isFullScreenVideo() {
        return customView != null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isTranslating() {
        return translating;
    }

    @Override
    public void runTranslation() {
        translating = true;
        Launcher.translatePage(this);
    }

    @Override
    public void pauseVideo() {
        evaluateJavascript("document.querySelectorAll('video').forEach(function(v){v.pause();})", null);
    }

    @Override
    public void pauseMedia() {
        evaluateJavascript("document.querySelectorAll('video,audio').forEach(function(v){v.pause();})", null);
    }

    @Override
    public void clearCookies() {
        CookieManager.getInstance().removeAllCookies(new ValueCallbackReceiver(this));
    }

    /**
     * Types the search words into the input of a script engine (AI sites), then presses its send
     * button after the engine's delay.
     */
    void runEngineScript() {
        LoadRequest request = contentFilter;
        contentFilter = null;
        SearchEngine engine = request == null ? null : request.config;
        if (!jsRunAtPageFinished || engine == null || StringUtils.isEmpty(engine.inputSelector) || StringUtils.isEmpty(request.title)) {
            return;
        }
        String script = "(function(){var searchInput;var txtName=" + JSONObject.quote(engine.inputSelector) + ";var kw="
                + JSONObject.quote(request.title) + ";(" + engine.inputScript + ")();";
        if (!StringUtils.isEmpty(engine.sendSelector)) {
            script += "setTimeout(function(){var b=document.querySelector(" + JSONObject.quote(engine.sendSelector) + ");if(b){b.click();}},"
                    + engine.delayMillis + ");";
        }
        evaluateJavascript(script + "})()", null);
    }

    void onPageEnded(String url) {
        loading = false;
        new UrlCaptureTask(this, result, this).run();
        if (Launcher.eyeReadMode) {
            applyNightMode(true);
        }
        if (pendingArchive != null) {
            String path = pendingArchive;
            pendingArchive = null;
            isBlockedUrl(path);
        }
        if (!embedded) {
            evaluateJavascript(VIDEO_INFO_SCRIPT, new VideoInfoCallback(this, url));
            hideMarkedAds(url);
            runUserScripts(url, false);
            if (url != null && url.contains("douyin")) {
                ThreadUtils.runInBackground(new BrowserTask(this, 15, url));
            }
            post(new BrowserTask(this, 14, this));
            if (recordHistory && NetworkUtils.isHttpUrl(url)) {
                History item = new History();
                item.website = url;
                item.title = StringUtils.isEmpty(getTitle()) ? url : getTitle();
                history = item;
                ThreadUtils.runInBackground(new HistorySaveTask(item, item));
            }
            if (Launcher.instance != null && Launcher.getCurrentTab() == this) {
                ThreadUtils.runOnMainThread(new MaintenanceTask(4));
            }
        }
        runEngineScript();
    }

    /**
     * Elements marked as ads on the page's site stay hidden on its later loads.
     */
    void hideMarkedAds(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null && launcher != null && launcher.markedAdStore != null) {
            List<String> selectors = launcher.markedAdStore.selectorsOf(host);
            if (!selectors.isEmpty()) {
                evaluateJavascript(Clock2.buildHideElementsScript(selectors), null);
            }
        }
    }

    /**
     * Runs the enabled user scripts whose header matches the page: those whose @run-at is
     * document-start as the page starts, the others once it has ended.
     */
    void runUserScripts(String url, boolean atStart) {
        if (embedded || url == null || Launcher.scriptDatabase == null || !SelladorPrefs.isEnabled()) {
            return;
        }
        for (ScriptInfo script : Launcher.scriptDatabase.getScripts()) {
            if (script.enabled && atStart == "document-start".equals(script.metadata.optString("run-at"))) {
                String code = FileUtils.readTextFile(script.localPath);
                if (code != null && ScriptInfo.appliesTo(code, url)) {
                    evaluateJavascript(code, null);
                }
            }
        }
    }

    /**
     * Receives a media address the page resolved to.
     */
    public interface MediaListener {
        void onMediaFound(String url);
    }

    /**
     * Receives the selected text from the page and shows the text menu for it.
     */
    public static final class Listener implements ValueCallback<String> {
        public final FaviconTarget errorTask;

        public Listener(FaviconTarget errorTask) {
            this.errorTask = errorTask;
        }

        @Override
        public void onReceiveValue(String value) {
            // The value is a JSON string literal.
            try {
                Object text = new JSONArray("[" + value + "]").opt(0);
                errorTask.selectedText = text instanceof String ? (String) text : "";
            } catch (Exception e) {
                errorTask.selectedText = "";
            }
            // The system menu closes once the selection is read; the tab's own menu replaces it.
            if (errorTask.actionMode != null) {
                errorTask.actionMode.finish();
                errorTask.actionMode = null;
            }
            errorTask.post(new SelectPopupRunnable(this));
        }
    }

    /**
     * The page half of the ad-marking mode: a long press on an element opens the mark menu, a tap
     * marks it.
     */
    public final class MarkAdBridge {
        @JavascriptInterface
        public void showMarkMenu(String selector, int x, int y) {
            if (launcher != null) {
                launcher.runOnUiThread(new AdMarkMenuTask(launcher, selector));
            }
        }

        @JavascriptInterface
        public void confirmMark(String selector) {
            if (launcher != null) {
                launcher.runOnUiThread(new MarkAdElementTask(launcher, selector));
            }
        }
    }

    public class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            loading = true;
            transUrl = url;
            favicon = icon;
            blockingInfo.clear();
            new UrlCaptureTask(FaviconTarget.this, result, FaviconTarget.this).run();
            // Nothing is sniffed on the sites of the sniff black list.
            String host = url == null ? null : Uri.parse(url).getHost();
            sniffCollector.disabled = host != null && Launcher.sniffBlackList != null && Launcher.sniffBlackList.isBlocked(host);
            runUserScripts(url, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onPageEnded(url);
        }

        /**
         * Web addresses load in the tab; other schemes open the app that handles them, when the
         * tab lets pages open apps.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                    || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
                return false;
            }
            if (canOpenApp) {
                try {
                    Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Runs on a loader thread: reports media to the sniffer and answers blocked ads with an
         * empty response.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (!embedded) {
                sniffCollector.collectUrl(uri.toString());
            }
            AdBlockManager manager = AdBlockManager.instance;
            if (manager == null || !isBlockingEnabled(false)) {
                return null;
            }
            MatchResult match = manager.shouldBlock(uri, result[0]);
            if (!match.shouldBlock || match.resourceResponse == null) {
                return null;
            }
            blockingInfo.add(match);
            Launcher.totalBlockCount.incrementAndGet();
            if (Launcher.instance != null) {
                ThreadUtils.runOnMainThread(new MaintenanceTask(5));
            }
            return match.resourceResponse;
        }

        /**
         * The page renderer died and took the tab's WebView state with it: restart the app.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (launcher != null) {
                post(new JobRunnable(FaviconTarget.this, 1));
            }
            return true;
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            setFavicon(icon);
            // The icon goes to the icon cache once for its host, unless a write is already queued.
            String iconKey = NetworkUtils.getFaviconKey(view.getUrl());
            if (!StringUtils.isEmpty(iconKey) && Launcher.pendingIconKeys.add(iconKey)) {
                ThreadUtils.runInBackground(new BitmapSaver(view.getUrl(), icon));
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (closable && !embedded) {
                Launcher.removeTab(FaviconTarget.this);
            }
        }

        /**
         * Full-screen video covers the activity's window until the page leaves full screen.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customView != null || !(getContext() instanceof Activity)) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            ((ViewGroup) customView.getParent()).removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
