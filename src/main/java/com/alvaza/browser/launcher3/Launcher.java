package com.alvaza.browser.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.DownloadActivity;
import app.allapps.menu.AllAppsTransitionController;
import app.allapps.menu.ImportBookmarksTask;
import app.adfilter.AdWhiteList;
import app.adblock.AdBlockManager;
import app.adblock.AdFilterPrefs;
import app.adblock.FilterUpdater;
import app.filter.FilterSubscription;
import app.launcher2.ActivityHolder;
import app.launcher2.ItemFilter;
import app.launcher2.SearchWidgetManager;
import app.sort.LauncherAppWidgetProviderInfo;
import app.bookmark.data.History;
import app.callback.ScriptCallback;
import app.constants.ConstantHolder;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.ToastUtils;
import app.files.ViewUtils;
import app.history.BrowserView;
import app.history.FaviconTarget;
import app.launcher.callback.AddDownloadDialogTask;
import app.launcher.callback.FocusSearchListener;
import app.launcher.callback.ListHeightAdjuster;
import app.launcher.callback.SearchTaskClickListener;
import app.launcher.callback.SearchTextWatcher;
import app.launcher.callback.TagsLoadListener;
import app.launcher.callback.UpdateListTask;
import app.launcher.callback.LauncherInitTask;
import app.launcher.callback.LauncherPopupTask;
import app.launcher.callback.LauncherStartupTask;
import app.launcher.callback.LauncherTaskRunner;
import app.launcher.callback.TransUrlCallback;
import app.launcher.callback.BookmarkFormClickListener;
import app.launcher.callback.CardSlideListenerStub;
import app.launcher.statemanager.StateManager;
import app.launcher2.LauncherActionTask;
import app.core.TaskRunner;
import app.popup.PopupInfo;
import app.popup.style.PopupConfig;
import app.popup.style.PopupWindowHolder;
import app.script.ScriptInfo;
import app.search3.SearchEngine;
import app.sniff.SniffBlackList;
import app.sniff.SniffResource;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;
import browser.trial.UserStatus;
import app.permission.PermissionDenyListener;
import callback.ItemIdsCallback;
import callbacks.ContextHolder;
import com.alvaza.browser.adblock.MarkAdManagePopupView;
import com.alvaza.browser.cardslide.CardSlidePanel;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.adblock.blocking.BlockingInfoAttachPopupView;
import com.alvaza.browser.adblock.whitelist.WhiteListAttachPopupView;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.search.view.SearchEngineAttachPopupView;
import com.alvaza.browser.taglayout.TagLayout;
import com.alvaza.browser.web.view.PageSaveListPopupView;
import com.alvaza.browser.wallpaper.WallpaperManager2;
import com.alvaza.browser.wallpaper.WallpaperState;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.views.ScrimView;
import com.alvaza.browser.web.WebContainerView;
import com.alvaza.browser.web.dialog.SettingBottomPopup;
import com.android.launcher3.LauncherModelBridge;
import com.android.launcher3.LauncherState;
import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.screen.ScreenNavPopupView;
import com.alvaza.browser.screen.ScreenNavSettingPopup;
import app.popup.anim.PopupAlignment;
import app.color.ColorSwatch;
import app.screen.ScreenItem;
import de.hdodenhof.circleimageview.CircleImageView;
import listener.IconCropClickListener;
import com.dahai.browser.R;
import common.MarkedAdStore;
import iteminfo.AppInfoSet;
import iteminfo.AppWidgetInfo;
import iteminfo.IconPackConfig;
import search.LoadRequest;
import scriptstore.ScriptDatabase;
import search.SearchKeyStore;
import util.PendingViewAction;
import d.SuggestTask;
import s6.ItemViewHolder;
import s6.ListAdapter;
import suggest.SearchSuggestAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main screen: a toolbar with the URL bar over the home screen's desktop (its pages of
 * shortcuts and folders and the hotseat) or, outside the desktop's states, the web page of the
 * current tab. Its views and search engines are set up by LauncherInitTask, the first-run privacy
 * popup by LauncherStartupTask.
 */
public class Launcher extends DownloadActivity {
    public static Launcher instance;
    public static final ConstantHolder<Launcher> instanceHolder = new ConstantHolder<>();
    public static Context context;
    public static boolean isInitialized = false;

    public static final String KEY_SE_DATA_VERSION = "se_data_version";
    public static final String KEY_DEFAULTS_INITIALIZED = "defaults_initialized";
    public static final String KEY_DEFAULT_SHORTCUTS_ADDED = "default_shortcuts_added";
    // The home screens' items, a JSON array (app.launcher2.DataStore)
    public static final String KEY_HOME_SHORTCUTS = "home_shortcuts";
    // The toolbar's engine list is saved and read under this key.
    public static final String searchEnginesKey = "se_list";
    // The same list as read by the toolbar's engine grid (SearchEnginePopupClick)
    public static final String searchEngineGroup = searchEnginesKey;
    // The list of the toolbar's engine switcher (shift_se_button), written by its popup
    public static final String defaultEngineListKey = "se_default_list";
    public static final String engineCategory = defaultEngineListKey;
    // The list of a search box (prefixed with the widget's key for a desktop widget)
    public static final String searchEngineListKey = "se_box_list";

    // Open tabs and the index of the one shown
    public static final ArrayList<BrowserView> tabs = new ArrayList<>();
    public static int currentIndex = -1;
    // URLs of closed tabs, the last closed at the end
    public static final ArrayList<String> closedUrls = new ArrayList<>();
    // URLs of the tabs to reopen when the activity is created again after restart()
    public static final ArrayList<String> restoreUrls = new ArrayList<>();

    // Views bound by LauncherInitTask(5)
    public static LinearLayout toolbarLayout;
    public static LinearLayout newTabNavBar;
    public static LinearLayout searchLayout;
    public static EditText urlInput;
    public static ImageView menuButton;
    public static ImageView searchButton;
    public static ImageView shiftSearchEngineButton;
    public static ImageView disableGestureButton;
    public static ImageView webLoadingView;
    public static ImageView reloadButton;
    public static ImageView homeButton;
    public static TextView multipleButton;
    public static TextView countText;
    public static TextView downloadCount;
    public static AnimationSet loadingAnimation;
    public ImageView moreButton;
    public ImageView closeButton;
    public ImageView searchEngineIcon;
    public ImageView cleanTextButton;
    public ImageView goBackButton;
    public ImageView goForwardButton;
    public TextView searchText;
    public TagLayout searchKeysTagLayout;
    // The search panel's pages that hold the search text (SuggestTask), under it; a tapped row is opened
    public RecyclerView suggestList;
    public final ArrayList suggestionItems = new ArrayList();
    public final SearchSuggestAdapter suggestionAdapter = new SearchSuggestAdapter(suggestionItems);
    // The bookmark form's folder paths offered for its folder field, and the list that shows them
    public RecyclerView popupListView;
    public ArrayList popupListItems;
    public View rootView;
    public View rootLayout;
    public ViewGroup webContent;
    public PopupWindowHolder privacyPopup;
    // The save-page popup last shown (TaskRunner case 9); its name field and paths are read on select
    public PageSaveListPopupView pageSavePopup;
    public BasePopupView settingPopup;
    public BasePopupView tabPopup;
    public BasePopupView searchEnginePopup;
    // The page menu and the popups it opens
    public AttachListPopupView attachPopup;
    public WhiteListAttachPopupView whiteListPopup;
    public ConfirmPopupView closeAllPopup;
    public PopupWindowHolder addBookmarkPopup;
    // The bookmark forms' vertical shift from the window's centre
    public static int popupMarginDp;
    public PopupWindowHolder editUrlPopup;
    public PopupWindowHolder noPicPopup;
    // The add-download popup shown last, and the file name it offers (DownloadTask sets it)
    public PopupWindowHolder downloadPopup;
    public String pendingFileName;
    // The factory of the popup shown last; its flags are switched while that popup is open
    public PopupConfig.PopupFactory popupFactory;
    // The engine switcher of the search words and the list of a page's blocked requests
    public PopupConfig.PopupFactory enginePopupBuilder;
    public SearchEngineAttachPopupView enginePopup;
    public PopupConfig.PopupFactory blockingPopupFactory;
    public BlockingInfoAttachPopupView blockingPopup;
    // Clicked when the search text gets focus
    public View focusClickView;
    public DrawerLayout drawerLayout;
    // The bookmarks, history and downloads panel over the main screen, shown by the menus' buttons
    public AllAppsContainerView appsView;
    public WallpaperManager2 wallpaperManager;
    // The home screens with the multi-screen wallpaper layer, when shown, the hotseat under them,
    // and the layer that holds them and a dragged item, whose moves the drag controller follows
    public Workspace workspace;
    public Hotseat hotseat;
    public DragLayer dragLayer;
    public final DragController dragController = new DragController();
    // The installed apps, loaded by LauncherInitTask(3)
    public final LauncherModelBridge modelBridge = new LauncherModelBridge(this);
    // The home screen's state (HOME or ALL_APPS), the metrics it lays out for, and the controller
    // that slides the panel between the states
    public final StateManager stateManager = new StateManager();
    public DeviceProfile deviceProfile;
    public final ArrayList<DeviceProfile.OnDeviceProfileChangeListener> deviceProfileChangeListeners = new ArrayList<>();
    public AllAppsTransitionController allAppsTransition;
    // Whether the apps panel was ever opened (pref appListScene), read once
    public static Boolean appListSceneShown;

    // Page settings
    public static boolean eyeReadMode;
    public boolean noPicMode;
    // Whether the current page is in another language than the device's, and when that was read
    public static final boolean[] translateFlags = new boolean[1];
    public final long[] transTimestamp = new long[1];
    public static final AtomicInteger totalBlockCount = new AtomicInteger();
    // Sites whose ads are not blocked, and sites whose media is not sniffed
    public static AdWhiteList adWhiteList;
    public static SniffBlackList sniffBlackList;
    // Media sniffed on the open tabs (LauncherCallbacks adds them); the sniff popup polls this list
    public final List<SniffResource> sniffResources = java.util.Collections.synchronizedList(new ArrayList<>());
    // Page elements marked as ads
    public MarkedAdStore markedAdStore;
    // The installed user scripts, opened by ensureScriptDatabase; a script's url ends with scriptSuffix
    public static ScriptDatabase scriptDatabase;
    public static final String scriptSuffix = ".user.js";
    // The receiver of the crop screen's confirmed crop (its Uri) and whether one waits for it; the crop screen clears
    // both when it closes
    public static ScriptCallback cropResultListener;
    public static boolean isCropping;
    // The tab card stack (CardSlidePanel): its drag distances' scale, the card shown beside the
    // current one, and whether card moves are blocked or a switch waits for the drag to end
    public static float scaleFactor = 1f;
    public static int cardIndexOffset;
    public static boolean blockCardMove, cardSwitchPending;
    // The card stack in the web content area; each tab's card (FaviconTarget.cardView) lies in it
    public CardSlidePanel cardPanel;

    public static boolean isCardUpdateBlocked() {
        return blockCardMove;
    }

    /** Whether the picture set in the wallpaper editor is shown behind the home screen. */
    public static boolean isCustomWallpaperEnabled() {
        return com.android.launcher3.LauncherFlags.getPrefs().getBoolean("custom_wallpaper_enabled", false);
    }

    /**
     * The wallpaper editor saved a new picture (and at the start): it shows behind the model wallpaper, and the
     * wallpaper layers reload their model and background.
     */
    public void reloadCustomWallpaper() {
        if (isCustomWallpaperEnabled()) {
            dragLayer.setBackground(app.files.ViewUtils.getWallpaperDrawable());
        }
        if (wallpaperManager != null) {
            wallpaperManager.refresh();
        }
        if (workspace.live2dLayer != null) {
            workspace.live2dLayer.applyBackgroundSettings();
        }
    }

    /** The wallpaper settings were saved: the wallpaper layer is loaded again from them, or hidden when switched off. */
    public void onWallpaperSettingsChanged(boolean active) {
        if (wallpaperManager == null) return;
        if (active) wallpaperManager.onResume(); else wallpaperManager.hideView();
    }

    /**
     * Turns the model wallpaper on or off (saved with the wallpaper choice) and shows or hides it.
     */
    public void setLive2dWallpaperEnabled(boolean enabled) {
        WallpaperState state = WallpaperState.loadFromPrefs();
        state.active = enabled;
        state.saveToPrefs();
        if (wallpaperManager != null) {
            wallpaperManager.selection = state;
            wallpaperManager.refresh();
        }
    }
    public static final ConcurrentHashMap<String, Bitmap> faviconCache = new ConcurrentHashMap<>();
    // Icon keys whose received page icon waits to be written to the icon cache (BitmapSaver)
    public static final Set<String> pendingIconKeys = ConcurrentHashMap.newKeySet();
    // Pictures read from files, by path
    public static final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    // The last page that came out blank and was loaded again
    public static String blankPageUrl;
    // Shown for a shortcut whose site gives no icon
    public static Bitmap defaultIcon;
    // The screen navigator drawer's background (custom, else the default) and its luminance
    public Bitmap navBackground, defaultNavBackground;
    public float navBackgroundOptions, defaultNavBackgroundOptions;

    // Search engines built by LauncherInitTask(5)
    public static ArrayList<SearchEngine> searchEngines = new ArrayList<>();
    public static ArrayList<SearchEngine> defaultSearchEngines = new ArrayList<>();
    // The engines of the last search from the search panel
    public static ArrayList<SearchEngine> lastResults = new ArrayList<>();
    // Every known engine by its url, for SearchEngine.findEngine
    public static final Map<String, SearchEngine> searchEngineMap = new HashMap<>();
    public static SearchEngine currentSearchEngine;
    public static SearchEngine defaultSearchEngine;
    public static SearchEngine recentEngine;
    public static SearchEngine fallbackEngine;
    public static SearchEngine suggestEngine;
    // Words searched before (shown as tags in the search panel) and the hot words of the engine
    public static SearchKeyStore searchHistory;
    public List<String> searchKeys = new ArrayList<>();
    public List<String> searchTags = new ArrayList<>();
    public static SearchEngine baiduEngine, googleEngine, bingEngine, biliEngine, kaifaEngine, zhihuEngine, toutiaoEngine,
            quarkEngine, douyinEngine, kuaishouEngine, xiaohongshuEngine, doubanEngine, weiboEngine, twitterEngine,
            youtubeEngine, facebookEngine, redditEngine, pinterestEngine, quoraEngine, vimeoEngine, kugouEngine,
            kuwoEngine, spotifyEngine, metasoEngine, qianwenEngine, minimaxEngine, deepseekEngine, chatglmEngine,
            doubaoEngine, yuanbaoEngine, wenxinEngine, sensetimeEngine;

    public int stage;
    public int state;
    public int stageProgress;

    /**
     * Sends a focus accessibility event once the animation ends, so the view is announced in its final
     * state.
     */
    public static final class FocusOnEndListener extends AnimatorListenerAdapter {

        public final View view;

        public FocusOnEndListener(View view) {
            this.view = view;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Holds the ids and the list exactly as passed in; the list is not copied.
     */
    public static final class ItemIdsCallbackImpl implements ItemIdsCallback {
        public final Integer[] ids;
        public final List items;

        public ItemIdsCallbackImpl(Integer[] ids, ArrayList items) {
            this.ids = ids;
            this.items = items;
        }
    }

    /**
     * Ignores every audio focus change, so gaining or losing focus triggers nothing.
     */
    public static final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public final void onAudioFocusChange(int focusChange) {

        }
    }

    /**
     * Runs a pending view action once its animation has finished.
     */
    public static final class PostActionOnEndListener extends AnimatorListenerAdapter {

        public final PendingViewAction action;

        public PostActionOnEndListener(PendingViewAction action) {
            this.action = action;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            // The flag is set before posting, so the action already sees ready as true when it runs.
            action.ready = true;
            View view = action.targetView;
            // With no target view nothing is posted; the action is only marked ready.
            if (view != null) {
                view.post(action);
            }
        }
    }

    /**
     * The folder paths offered for the bookmark form's folder field; a tapped row puts its path
     * into inputView (SuggestionClickListener).
     */
    public static final class SuggestionBinder extends ListAdapter {
        public final Launcher this$0;
        public final EditText inputView;

        public SuggestionBinder(Launcher launcher, ArrayList paths, EditText inputView) {
            super(R.layout.bookmark_list_popup_adapter_text, paths);
            this.this$0 = launcher;
            this.inputView = inputView;
        }

        @Override
        public void onBind(ItemViewHolder holder, Object item, int position) {
            holder.setText((String) item);
            holder.itemView.setOnClickListener(new SuggestionClickListener(this, (String) item));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        instanceHolder.ref = new WeakReference<>(this);
        setContentView(R.layout.launcher);
        rootView = findViewById(R.id.launcher_root);
        rootLayout = rootView;
        webContent = (ViewGroup) findViewById(R.id.web_content);
        // The card stack's drag distances are given for a 1080 px wide screen.
        scaleFactor = getResources().getDisplayMetrics().widthPixels / 1080f;
        cardPanel = new CardSlidePanel(this, null);
        cardPanel.setCardSwitchListener(new CardSlideListenerStub());
        webContent.addView(cardPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The go button of the URL bar; LauncherInitTask(5) gives it its listener.
        reloadButton = (ImageView) findViewById(R.id.reload_button);
        // The desktop, joined to the drag controller and the state manager (LauncherTaskRunner 2)
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.pageIndicator = findViewById(R.id.page_indicator);
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        deviceProfile = new DeviceProfile(this);
        new LauncherTaskRunner(this, 2).run();
        // The web area and the bookmarks panel take turns as the container that slides with the
        // state (shown in ALL_APPS, parked in the desktop's states); the web area comes first.
        allAppsTransition = new AllAppsTransitionController(this);
        allAppsTransition.webView = (WebContainerView) webContent;
        allAppsTransition.currentContainer = allAppsTransition.webView;
        stateManager.stateHandlers.add(allAppsTransition);
        tabs.clear();
        currentIndex = -1;
        eyeReadMode = prefs.getBoolean("eye_read_mode", false);
        defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.web_logo);
        noPicMode = prefs.getBoolean("no_pic_mode", false);
        if (searchHistory == null) {
            searchHistory = new SearchKeyStore();
            adWhiteList = new AdWhiteList();
            sniffBlackList = new SniffBlackList();
            sniffBlackList.init();
        }
        markedAdStore = new MarkedAdStore(this);
        ensureScriptDatabase();
        new LauncherInitTask(this, 5).run();
        // The model wallpaper (WallpaperManager2) goes at the bottom of rootLayout: the desktop's frame, under its
        // pages; LauncherInitTask(5) above looked up the search panel's views under the window's root.
        rootLayout = dragLayer;
        reloadCustomWallpaper();
        focusClickView = searchText;
        new LauncherInitTask(this, 1).run();
        // The Live2D folders: the bundled models are unpacked when none is there, then the wallpaper starts.
        ThreadUtils.runInBackground(new LauncherTaskRunner(this, 1));
        // The first tab shows the home page, or the tabs open before a restart come back.
        if (restoreUrls.isEmpty()) {
            openUrl(LoadRequest.create(BrowserView.defaultUrl, null));
        } else {
            for (String url : restoreUrls) {
                openUrl(url);
            }
            restoreUrls.clear();
        }
        // The start shows the desktop with its items; a page the start intent opens covers it.
        stateManager.goToState(LauncherState.HOME, false);
        modelBridge.loadItems(workspace);
        new LauncherInitTask(this, 2).run();
        appsView = new AllAppsContainerView(this, null);
        appsView.setVisibility(View.GONE);
        // The panel lies over the web area, above the toolbar, with the scrim under it.
        allAppsTransition.scrimView = new ScrimView(this);
        dragLayer.addView(allAppsTransition.scrimView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dragLayer.addView(appsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        allAppsTransition.allAppsView = appsView;
        // The download count opens the left drawer (OpenDrawerClickListener), which lists the
        // panel's downloads afresh each time; no swipe from the edge opens it, a swipe or back
        // closes it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        RecyclerView downloadDrawer = (RecyclerView) findViewById(R.id.download_drawer);
        downloadDrawer.setLayoutManager(new LinearLayoutManager(this));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (appsView.downloadAdapter == null) {
                    appsView.initDownloadAdapter();
                }
                downloadDrawer.setAdapter(appsView.downloadAdapter);
                appsView.reloadPage(3);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
        isInitialized = true;
        // On the first run the privacy popup asks before anything else; it is shown once the
        // window has its views laid out.
        if (!UserStatus.isSetupConfirmed()) {
            rootView.post(new LauncherStartupTask(this, 3));
        } else {
            // Later starts: the prompts and the scheduled checks follow once the window is laid out.
            rootView.post(new LauncherInitTask(this, 4));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        BrowserView tab = getCurrentTab();
        if (tab != null) {
            tab.onResume();
        }
        // The model wallpaper reads its choice again and draws on
        if (wallpaperManager != null) {
            wallpaperManager.onResume();
        }
        workspace.setLive2DMultiPersonLayerSuspended(false);
    }

    @Override
    public void onPause() {
        BrowserView tab = getCurrentTab();
        if (tab != null) {
            tab.onPause();
        }
        // The model wallpaper stops drawing while the desktop is away
        if (wallpaperManager != null && wallpaperManager.live2DView != null) {
            wallpaperManager.live2DView.pauseRendering();
        }
        workspace.setLive2DMultiPersonLayerSuspended(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        for (BrowserView tab : tabs) {
            tab.destroy();
        }
        tabs.clear();
        currentIndex = -1;
        if (instance == this) {
            instanceHolder.ref = new WeakReference<>(null);
        }
        // The model wallpaper releases its surfaces; the next start binds the manager again (LauncherInitTask 6)
        if (wallpaperManager != null) {
            wallpaperManager.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BrowserView tab = getCurrentTab();
        if (isInState(LauncherState.ALL_APPS) && allAppsTransition.currentContainer == appsView) {
            // Back closes the bookmarks panel: the web page shows again.
            allAppsTransition.showWebContainer();
            stateManager.goToState(LauncherState.ALL_APPS, false);
        } else if (!isInState(LauncherState.ALL_APPS)) {
            // On the home screen back only leaves overview or a drag's state; the page behind it stays as it is.
            stateManager.goToState(LauncherState.HOME);
        } else if (tab != null && tab.canGoBack()) {
            tab.goBack();
        } else if (tabs.size() > 1) {
            closeTab(currentIndex);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The files picked for the panel's import (10020, ImportFileClickListener) and for a restore
     * from a backup folder (10010) or zip (10011, BackupRestoreClickListener).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        if (requestCode == 10020) {
            ThreadUtils.runInBackground(new ImportBookmarksTask(appsView, uri));
        } else if (requestCode == 10010) {
            ThreadUtils.runInBackground(new androidx.activity.k_2(11, DocumentFile.fromTreeUri(this, uri)));
        } else if (requestCode == 10011) {
            ThreadUtils.runInBackground(() -> {
                boolean restored;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    restored = SettingBottomPopup.restoreBackupZip(in);
                } catch (IOException e) {
                    restored = false;
                }
                ToastUtils.showThrottledResourceToast(restored ? R.string.recover_data_tip : R.string.recover_data_fail_tip);
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    public static boolean isAppListSceneShown() {
        if (appListSceneShown == null) {
            appListSceneShown = DownloadActivity.prefs.getBoolean("appListScene", false);
        }
        return appListSceneShown;
    }

    public boolean isInState(LauncherState state) {
        return stateManager.currentState == state;
    }

    // Dismisses the popups and the open folder that float over the screen
    public void closeFloatingViews() {
        for (BasePopupView popup : new BasePopupView[]{settingPopup, tabPopup, searchEnginePopup}) {
            if (popup != null && popup.isShow()) {
                popup.dismiss();
            }
        }
        if (dragLayer != null && dragLayer.openFolder != null) {
            dragLayer.openFolder.close();
        }
    }

    // Dark status-bar icons over the light apps panel, light ones elsewhere
    public void updateStatusBar() {
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(isInState(LauncherState.ALL_APPS));
    }

    public static Launcher getLauncher(Context ctx) {
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Launcher) {
                return (Launcher) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return instance;
    }

    /**
     * Opens a VIEW intent's link in a new tab; the home key's intent shows the desktop.
     */
    public void processIntent(Intent intent) {
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            handleToolbarClick();
            return;
        }
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            openUrl(data.toString());
        }
    }

    /**
     * The start's deferred step (LauncherInitTask 4): asks to turn ad blocking on while it is off,
     * else asks once for a rating; then the scheduled checks run.
     */
    public void onDeferredInit() {
        new LauncherPopupTask(this, AdFilterPrefs.isFilterEnabled() ? 0 : 2).run();
        new LauncherPopupTask(this, 1).run();
    }

    public void finishStartup() {
        isInitialized = true;
    }

    /**
     * The scheduled checks (LauncherPopupTask 1): the enabled filter lists that are due (never
     * downloaded, or a week old) are downloaded again, and the app's upgrade is checked, at most
     * once a day.
     */
    public void runScheduledCheck() {
        FilterUpdater updater = AdBlockManager.getInstance(this).filterUpdater;
        if (updater.isEnabled()) {
            ArrayList<String> due = new ArrayList<>();
            ItemFilter needUpdate = new ItemFilter(1);
            for (FilterSubscription subscription : FilterUpdater.filterMap.values()) {
                if (needUpdate.test(subscription)) {
                    due.add(subscription.id);
                }
            }
            updater.updateFilters(due);
        }
        UserStatus.checkUpgrade(false, false);
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStageProgress(int progress) {
        this.stageProgress = progress;
    }

    // ---- tabs ----

    public static BrowserView getCurrentTab() {
        if (currentIndex < 0 || currentIndex >= tabs.size()) {
            return null;
        }
        return tabs.get(currentIndex);
    }

    /** Lists the media sniffed on the current tab, and the requests ad-blocking stopped there. */
    public void sniffResources() {
        BrowserView tab = getCurrentTab();
        ArrayList<SniffResource> found = new ArrayList<>();
        synchronized (sniffResources) {
            for (SniffResource res : sniffResources) {
                if (res.request == tab) {
                    found.add(res);
                }
            }
        }
        ArrayList<String> blocked = new ArrayList<>();
        if (tab != null && tab.getBlockingInfo() != null) {
            synchronized (tab.getBlockingInfo()) {
                blocked.addAll(tab.getBlockingInfo().matchResults.keySet());
            }
        }
        new SniffMultiSelectPopup(this, found, tab, blocked, new PermissionDenyListener(0, this), new ActivityHolder(2, this), new ContextHolder(0, this)).show();
    }

    /** Downloads the sniffed resource of a row's download button. */
    public void showSniffResource(SniffResource res, boolean toast) {
        downloadResourceWithCheck(res, toast);
    }

    /** Downloads a sniffed resource into the download folder, under a safe name no file there has. */
    public void downloadResourceWithCheck(SniffResource res, boolean toast) {
        String name = FileUtils.uniqueDownloadFileName(res.getFileName());
        String pageUrl = res.request == null ? null : res.request.getUrl();
        startDownloadTask(name, FileUtils.getDownloadDir() + name, res.url, res.title, pageUrl, null, null);
        if (toast) {
            ToastUtils.showToast(getString(R.string.sniff_download_started, 1));
        }
    }

    public static BrowserView getTab(int index, boolean clamp) {
        if (tabs.isEmpty()) {
            return null;
        }
        if (clamp) {
            index = Math.max(0, Math.min(index, tabs.size() - 1));
        } else if (index < 0 || index >= tabs.size()) {
            return null;
        }
        return tabs.get(index);
    }

    /**
     * Shows the tab at index in the web content area and hides the others; with show, the web
     * page covers the desktop.
     */
    public static void selectTab(int index, boolean show) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        if (show && instance != null) {
            instance.stateManager.goToState(LauncherState.ALL_APPS, false);
        }
        currentIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs.get(i).getCardView().setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        onUrlUpdated(tabs.get(index).getUrl());
        updateTabCount();
    }

    public static void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        BrowserView tab = tabs.remove(index);
        if (!StringUtils.isEmpty(tab.getUrl())) {
            closedUrls.add(tab.getUrl());
        }
        if (instance != null) {
            instance.cardPanel.removeView(tab.getCardView());
        }
        tab.destroy();
        if (tabs.isEmpty()) {
            currentIndex = -1;
            if (instance != null) {
                instance.openUrl(LoadRequest.create(BrowserView.defaultUrl, null));
            }
            return;
        }
        if (index < currentIndex) {
            currentIndex--;
            updateTabCount();
        } else if (index == currentIndex) {
            selectTab(Math.min(index, tabs.size() - 1), true);
        } else {
            updateTabCount();
        }
    }

    public static void closeLeftTabs() {
        while (currentIndex > 0) {
            closeTab(0);
        }
    }

    public static void closeRightTabs() {
        while (currentIndex + 1 < tabs.size()) {
            closeTab(tabs.size() - 1);
        }
    }

    public static void onTabsClosed() {
        updateTabCount();
    }

    public static void onTabSelected() {
        BrowserView tab = getCurrentTab();
        if (tab != null) {
            tab.onResume();
        }
    }

    /**
     * Opens the last count closed tabs again, the last closed shown.
     */
    public void reopenClosedTabs(int count, boolean show) {
        int first = tabs.size();
        for (int i = 0; i < count && !closedUrls.isEmpty(); i++) {
            openUrl(closedUrls.remove(closedUrls.size() - 1));
        }
        if (first < tabs.size()) {
            selectTab(first, true);
        }
    }

    // Closes the tabs that show request's url.
    public void closeTabs(LoadRequest request) {
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (request.url.equals(tabs.get(i).getUrl())) {
                closeTab(i);
            }
        }
    }

    public static void muteAllTabs() {
        for (BrowserView tab : tabs) {
            tab.pauseMedia();
        }
    }

    public static void removeTab(BrowserView tab) {
        closeTab(tabs.indexOf(tab));
    }

    // Called when the current tab has no page to go back to.
    public static void goBackTab(boolean show) {
        if (currentIndex > 0) {
            selectTab(currentIndex - 1, show);
        }
    }

    public static void goForwardTab(boolean show) {
        if (currentIndex + 1 < tabs.size()) {
            selectTab(currentIndex + 1, show);
        }
    }

    // Refreshes the tab views after tabs were closed or switched in a list of them
    public static final TabManager tabManager = new TabManager();

    public static final class TabManager {
        // Shows the current tab and hides the others again, with the URL bar and tab count.
        public void refresh() {
            selectTab(currentIndex, true);
        }
    }

    /**
     * Fills the bookmark form (edit_bookmark_pop_window), shown as addBookmarkPopup, with the
     * page's title and URL and gives its buttons their jobs (BookmarkFormClickListener). The
     * favourites form keeps the title's spaces; the others show it without, as a home-screen label.
     * The form adds a new bookmark, so it has nothing to delete.
     */
    public void bindBookmarkEditor(View form, String title, String url, boolean favorites) {
        BookmarkFormClickListener listener = new BookmarkFormClickListener(this, form);
        for (int id : new int[]{R.id.copy_url_button, R.id.add_bookmark_button, R.id.add_home_quick_button,
                R.id.add_to_phone_desktop_button, R.id.exit_button}) {
            form.findViewById(id).setOnClickListener(listener);
        }
        form.findViewById(R.id.cancel_add_bookmark_button).setVisibility(View.GONE);
        ((EditText) form.findViewById(R.id.title_edit)).setText(favorites ? title : StringUtils.replaceLimited(-1, title, " ", ""));
        ((EditText) form.findViewById(R.id.website_edit)).setText(url);
        bindFolderSuggestions(form);
    }

    /**
     * The page menu's bookmark forms (favourites, home screen, phone desktop): the same form as the
     * tab list's, bound by bindBookmarkEditor.
     */
    public void fillBookmarkForm(View form, String title, String url, boolean favorites) {
        bindBookmarkEditor(form, title, url, favorites);
    }

    /**
     * The form's folder field offers the bookmark folders' paths in the form's list: the newest
     * ones on focus and on a tap, the matching ones as it is typed in.
     */
    public void bindFolderSuggestions(View form) {
        EditText folderEdit = form.findViewById(R.id.folder_edit);
        popupListView = form.findViewById(R.id.folder_suggestions);
        popupListView.setLayoutManager(new LinearLayoutManager(this));
        folderEdit.setOnFocusChangeListener(new FocusSearchListener(this, folderEdit));
        folderEdit.addTextChangedListener(new SearchTextWatcher(this, folderEdit));
        folderEdit.setOnClickListener(new SearchTaskClickListener(this, folderEdit));
    }

    /**
     * Shows the folder paths under input, at most ten rows high (ListHeightAdjuster); none hides
     * the list. The answer to the search that a picked path starts is not shown again.
     */
    public static void showSuggestions(Launcher launcher, EditText input, ArrayList paths) {
        RecyclerView list = launcher.popupListView;
        if (list == null || !input.hasFocus()
                || list.getVisibility() != View.VISIBLE && launcher.popupListItems != null && launcher.popupListItems.contains(input.getText().toString())) {
            return;
        }
        launcher.popupListItems = paths;
        if (paths.isEmpty()) {
            launcher.onSearchFocusLost();
            return;
        }
        list.setAdapter(new SuggestionBinder(launcher, paths, input));
        list.setVisibility(View.VISIBLE);
        list.post(new ListHeightAdjuster(launcher));
    }

    /**
     * The typed folder text as searched: without the spaces (no-break ones too) around it.
     */
    public static String normalizeQuery(String query) {
        return LauncherFlags.trim(query);
    }

    /** The folder field lost its focus: its list closes. */
    public void onSearchFocusLost() {
        if (popupListView != null) {
            popupListView.setVisibility(View.GONE);
        }
    }

    /** A path was picked into the folder field (SuggestionClickListener): the list closes. */
    public void startSearch() {
        onSearchFocusLost();
    }

    public static void updateTabCount() {
        if (multipleButton != null) {
            multipleButton.setText(String.valueOf(tabs.size()));
        }
    }

    // ---- loading pages ----

    /**
     * Opens the request in a new tab and shows it (the image-search shortcut's request opens the crop screen).
     */
    public void openUrl(LoadRequest request) {
        if ("tusopian".equals(request.url)) {
            startActivity(new Intent(this, CropActivity.class));
            return;
        }
        FaviconTarget tab = new FaviconTarget(this, false);
        tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.cardView = cardPanel.createCardView(tab);
        tabs.add(tab);
        tab.loadRequest(request);
        allAppsTransition.showWebContainer();
        selectTab(tabs.size() - 1, true);
    }

    public void openUrl(String url) {
        openUrl(LoadRequest.create(url, null));
    }

    /**
     * Loads the request in the current tab, or in a new one when no tab is open; the page covers
     * the desktop.
     */
    public void loadRequest(LoadRequest request) {
        BrowserView tab = getCurrentTab();
        if (tab == null) {
            openUrl(request);
            return;
        }
        allAppsTransition.showWebContainer();
        stateManager.goToState(LauncherState.ALL_APPS, false);
        ((FaviconTarget) tab).loadRequest(request);
        onUrlUpdated(request.url);
    }

    public void loadUrl(String url) {
        loadRequest(LoadRequest.create(url, null));
    }

    public void loadInCurrentTab(LoadRequest request, History history, boolean show) {
        loadRequest(request);
    }

    public void openInNewTab(LoadRequest request, History history, boolean show, boolean background) {
        int shown = currentIndex;
        openUrl(request);
        if (background) {
            selectTab(shown, true);
        }
    }

    /**
     * A picked suggestion of a search box: a URL opens, a word is searched, in the current tab.
     */
    public void openSuggestion(String text) {
        loadUrlOrSearch(text, false);
    }

    /**
     * A URL opens as it is, other text is searched with the current engine; in a new tab when
     * newTab is set.
     */
    public static void loadUrlOrSearch(String text, boolean newTab) {
        LoadRequest request = NetworkUtils.resolveUrl(currentSearchEngine, text);
        if (newTab) {
            instance.openUrl(request);
        } else {
            instance.loadRequest(request);
        }
    }

    /**
     * Opens the request's text in a new tab: an address as it is, words searched with the current
     * engine, as the URL bar does.
     */
    public void openRequest(LoadRequest request) {
        loadUrlOrSearch(request.url, true);
    }

    /**
     * Shows the page's URL in the URL bar unless the user is editing it.
     */
    public static void onUrlUpdated(String url) {
        if (urlInput != null && !urlInput.hasFocus()) {
            urlInput.setText(url == null ? "" : url);
        }
    }

    /**
     * A tab came out blank: a tab without an address shows the home page, a blank page is loaded
     * once more.
     */
    public static void handleBlankPage(BrowserView tab) {
        String url = tab.getUrl();
        if (StringUtils.isEmpty(url)) {
            tab.loadUrl(BrowserView.defaultUrl);
        } else if (!url.equals(blankPageUrl)) {
            blankPageUrl = url;
            tab.reload();
        }
    }

    /**
     * Leaves the URL bar: it loses focus and shows the current page's URL again.
     */
    public static void exitUrlEditing() {
        if (urlInput == null) {
            return;
        }
        urlInput.clearFocus();
        BrowserView tab = getCurrentTab();
        if (tab != null) {
            onUrlUpdated(tab.getUrl());
        }
    }

    /**
     * The home button: the desktop shows again (LauncherInitTask 0), at its first page (g_2 17).
     */
    public static void handleToolbarClick() {
        if (instance != null) {
            new LauncherInitTask(instance, 0).run();
            instance.workspace.post(new androidx.activity.g_2(17, instance.workspace));
        }
    }

    /**
     * Opens the search panel under the toolbar with the words searched before.
     */
    public static void openShortcutPanel(Launcher launcher) {
        launcher.searchKeys = searchHistory.getSearchKeys();
        launcher.searchKeysTagLayout.setTags(launcher.searchKeys);
        searchLayout.setVisibility(View.VISIBLE);
        launcher.searchText.requestFocus();
    }

    /**
     * The clear button shows while the search text has text.
     */
    public static void refreshInputState(Launcher launcher) {
        boolean empty = launcher.searchText.length() == 0;
        launcher.cleanTextButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The tags suggest the words searched before that contain the search text, then the current
     * engine's words for it (TagsLoadListener); the list under the text offers the pages visited or
     * bookmarked whose title holds it (SuggestTask).
     */
    public static void refreshSuggestions(Launcher launcher) {
        String text = launcher.searchText.getText().toString().trim();
        ArrayList<String> words = new ArrayList<>();
        for (String key : searchHistory.getSearchKeys()) {
            if (key.contains(text)) {
                words.add(key);
            }
        }
        launcher.searchKeys = words;
        launcher.searchKeysTagLayout.setTags(words);
        new UpdateListTask(launcher, new ArrayList(), 2).run();
        SearchEngine engine = currentSearchEngine;
        if (text.isEmpty() || engine == null) {
            return;
        }
        ThreadUtils.runInBackground(new SuggestTask(launcher, 17, text));
        if (!StringUtils.isEmpty(engine.getSuggestUrl())) {
            ThreadUtils.runInBackground(new TaskRunner(engine.getSuggestUrl() + Uri.encode(text), 4, new TagsLoadListener(launcher, engine)));
        }
    }

    public static void closeSearchPanel() {
        if (searchLayout != null) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the toolbar and the page out again, e.g. after the window insets changed.
     */
    public static void refreshLayout() {
        if (instance != null) {
            instance.rootView.requestLayout();
        }
    }

    /**
     * Shows the current search engine's icon in the URL bar.
     */
    public static void refreshSearchBar() {
        if (instance != null && instance.searchEngineIcon != null && currentSearchEngine != null) {
            instance.searchEngineIcon.setImageDrawable(SearchEngine.getIcon(currentSearchEngine.url));
        }
    }

    public PopupConfig.PopupFactory createPopupBuilder() {
        popupFactory = new PopupConfig.PopupFactory(this);
        return popupFactory;
    }

    public PopupConfig.PopupFactory getFlags() {
        if (popupFactory == null) {
            popupFactory = new PopupConfig.PopupFactory(this);
        }
        return popupFactory;
    }

    /**
     * Keeps the open tabs' URLs for the activity that restart() creates.
     */
    public static void prepareRestart() {
        restoreUrls.clear();
        for (BrowserView tab : tabs) {
            if (!StringUtils.isEmpty(tab.getUrl())) {
                restoreUrls.add(tab.getUrl());
            }
        }
    }

    public void restart() {
        recreate();
    }

    public static void shareText(String text) {
        shareText(null, text);
    }

    /**
     * Offers text (with the page's url, when given) to the apps that take shared text.
     */
    public static void shareText(String url, String text) {
        String body = StringUtils.isEmpty(url) ? text : text + "\n" + url;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body);
        instance.startActivity(Intent.createChooser(send, null));
    }

    // ---- page settings ----

    /**
     * Sites whose pictures show although no-picture mode is on, by host.
     */
    public static boolean hasPicture(String url) {
        String host = Uri.parse(url == null ? "" : url).getHost();
        return host != null && getSharedPreferences().getStringSet("pic_websites", new HashSet<>()).contains(host);
    }

    public static void setPicEnabled(String url, boolean enabled) {
        String host = Uri.parse(url == null ? "" : url).getHost();
        if (host == null) {
            return;
        }
        Set<String> hosts = new HashSet<>(getSharedPreferences().getStringSet("pic_websites", new HashSet<>()));
        if (enabled) {
            hosts.add(host);
        } else {
            hosts.remove(host);
        }
        getSharedPreferences().edit().putStringSet("pic_websites", hosts).apply();
    }

    /**
     * Reads whether the current page's language differs from the device's (TransUrlCallback keeps
     * the answer in translateFlags).
     */
    public void prepareTranslate() {
        BrowserView tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        String language = Locale.getDefault().getLanguage();
        tab.evaluateJavascript("(function(){var l=(document.documentElement.lang||'').toLowerCase();return l!==''&&l.indexOf('"
                + language + "')!==0;})()", new TransUrlCallback(this, tab));
    }

    /**
     * Shows the tab's page translated into the device language by a web translation service.
     */
    public static void translatePage(BrowserView tab) {
        String url = tab.getTransUrl();
        if (StringUtils.isEmpty(url)) {
            url = tab.getUrl();
        }
        if (!NetworkUtils.isHttpUrl(url)) {
            return;
        }
        tab.loadUrl("https://translate.google.com/translate?sl=auto&tl=" + Locale.getDefault().getLanguage() + "&u=" + Uri.encode(url));
    }

    // ---- downloads ----

    /**
     * Asks for the name and place of url's download (AddDownloadDialogTask); tab is the page it
     * came from, or null. The callers pass no fileName.
     */
    public void startDownload(BrowserView tab, String fileName, String url) {
        new AddDownloadDialogTask(this, url, tab).run();
    }

    // ---- Live2D models ----

    /**
     * Unpacks a model archive into the live2d folder; a model at the archive's root goes into
     * the folder dirName. An open Live2D screen then reads its models again (LauncherActionTask 5).
     */
    public static void unzipModel(java.io.InputStream in, String dirName) {
        com.alvaza.browser.live2d.ModelZipImporter.importZip(in, com.alvaza.browser.live2d.ModelZipImporter.SOURCE_ZIP,
                null, null, dirName, null, null);
        ThreadUtils.runOnMainThread(new app.launcher2.LauncherActionTask(5));
    }

    /** The archive's name without its extension ("Hiyori.zip" gives "Hiyori"). */
    public static String zipBaseName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** Unpacks a model archive shipped in the assets' live2d folder; a missing one is logged. */
    public void extractModelAsset(String zipName) {
        try (java.io.InputStream in = getAssets().open("live2d/" + zipName)) {
            unzipModel(in, zipBaseName(zipName));
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the model folders into the home screen's Live2D manager. */
    public void initLive2d() {
        com.alvaza.browser.live2d.LAppLive2DManager.getLauncherInstance().setUpModel();
    }

    // ---- user scripts ----

    public static synchronized void ensureScriptDatabase() {
        if (scriptDatabase == null) {
            scriptDatabase = new ScriptDatabase(context);
        }
    }

    /**
     * Installs script, downloading its code when it has none (see ScriptDatabase.install).
     */
    public ScriptInfo installScript(ScriptInfo script, boolean replace, Activity activity) {
        ensureScriptDatabase();
        return scriptDatabase.install(script, replace, activity != null ? activity : this);
    }

    /**
     * Lists the page elements marked as ads by site, each site with a delete button.
     */
    public void showMarkAdManage(Activity activity) {
        MarkAdManagePopupView popup = new MarkAdManagePopupView(activity);
        popup.popupInfo = new PopupInfo();
        popup.show();
    }

    /**
     * Opens the screen navigator settings over the saved screen list (ScreenItem.KEY_SCREEN_LIST).
     */
    public void showScreenNavSettings() {
        ScreenNavSettingPopup popup = new ScreenNavSettingPopup(this, loadScreenItems());
        popup.popupInfo = new PopupInfo();
        popup.show();
    }

    /**
     * The screen list saved by the screen navigator settings (ScreenItem.KEY_SCREEN_LIST).
     */
    public static ArrayList<ScreenItem> loadScreenItems() {
        ArrayList<ScreenItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(LauncherFlags.getPrefs().getString(ScreenItem.KEY_SCREEN_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ScreenItem item = new ScreenItem(json.optString("name"), json.optInt("screenId"), json.optString("iconName"));
                item.iconFlipHorizontal = json.optBoolean("iconFlipHorizontal");
                item.iconFromCrop = json.optBoolean("iconFromCrop");
                item.iconCircle = json.optBoolean("iconCircle");
                item.bgColor = ColorSwatch.parseOrDefault(-1, json.optString("bgColor", null));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Opens the screen navigator drawer on the side whose edge a swipe came from, where its
     * settings let it open there (screenNavPopLeft / screenNavPopRight) and, over a web page, at
     * all (screenNavPopOnweb); false when they do not. It lists the desktop's pages, each by the
     * saved screen of its id, else unnamed.
     */
    public boolean showScreenNav(PopupAlignment side) {
        SharedPreferences sp = LauncherFlags.getPrefs();
        boolean left = side == PopupAlignment.Left;
        if (!sp.getBoolean(left ? "screenNavPopLeft" : "screenNavPopRight", left)
                || !isOnDesktop() && !sp.getBoolean("screenNavPopOnweb", true)) {
            return false;
        }
        ArrayList<ScreenItem> saved = loadScreenItems();
        ArrayList<ScreenItem> pages = new ArrayList<>();
        for (int i = 0; i < workspace.getPageCount(); i++) {
            int screenId = ((CellLayout) workspace.getPageAt(i)).screenId;
            ScreenItem page = new ScreenItem("", screenId, null);
            for (ScreenItem item : saved) {
                if (item.screenId == screenId) {
                    page = item;
                }
            }
            pages.add(page);
        }
        ScreenNavPopupView popup = new ScreenNavPopupView(this, pages);
        popup.popupInfo = new PopupInfo();
        popup.popupInfo.callback = side;
        popup.show();
        return true;
    }

    // Where a touch that began at the screen's left or right edge began (-1 for none); moved
    // inwards, it opens the screen navigator on that side
    public float edgeSwipeX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int edge = ViewUtils.dpToPx(Workspace.EDGE_SCROLL_DP);
        int width = getWindow().getDecorView().getWidth();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeSwipeX = ev.getX() < edge || ev.getX() > width - edge ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && edgeSwipeX >= 0) {
            boolean left = edgeSwipeX < width / 2f;
            if ((ev.getX() - edgeSwipeX) * (left ? 1 : -1) > edge * 2) {
                edgeSwipeX = -1;
                if (showScreenNav(left ? PopupAlignment.Left : PopupAlignment.Right)) {
                    // the views under the finger let go of the gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the home screen (not the apps panel) is shown.
     */
    public static boolean isOnDesktop() {
        return instance != null && instance.isInState(LauncherState.HOME);
    }

    /**
     * Shows the icon picked for a screen (see IconCropClickListener).
     */
    public static void loadScreenIcon(CircleImageView view, ScreenItem item) {
        view.setImageBitmap(BitmapFactory.decodeFile(IconCropClickListener.iconFile(item).getPath()));
    }

    // ---- home screens ----

    /**
     * Removes every item from the home screens and lays the main screen's search box (the one with
     * tabs, widget id 1000) along its top.
     */
    public void resetWorkspace() {
        LauncherAppWidgetProviderInfo info = SearchWidgetManager.getSearchBoxMore();
        AppWidgetInfo searchBox = new AppWidgetInfo();
        searchBox.appWidgetId = 1000;
        searchBox.className = info.provider.getClassName();
        searchBox.screenId = 0;
        searchBox.spanX = info.spanX;
        searchBox.spanY = info.spanY;
        synchronized (modelBridge.dataModel) {
            modelBridge.dataModel.workspaceItems.clear();
            modelBridge.dataModel.widgetItems.clear();
            modelBridge.dataModel.widgetItems.add(searchBox);
        }
        modelBridge.commit();
    }

    /**
     * Adds a shortcut that opens request to the first free cell of the home screen screen (the
     * main screen, 0, when null), or of the first screen after it with one. The icon is kept by
     * resource name (the default one when null). fromUser is set when the user adds it; the
     * first-run defaults pass false.
     */
    public void addShortcut(Integer screen, String title, LoadRequest request, Integer iconRes, boolean fromUser) {
        AppInfoSet item = new AppInfoSet();
        item.title = title;
        item.url = request.url;
        item.icon = iconRes == null ? null : getResources().getResourceName(iconRes);
        InvariantDeviceProfile profile = InvariantDeviceProfile.INSTANCE.get(this);
        synchronized (modelBridge.dataModel) {
            modelBridge.dataModel.addToDesktop(item, screen == null ? 0 : screen, profile.a, profile.b);
        }
        modelBridge.commit();
    }

    public void addWebShortcut(int screen, String title, String url, int iconRes) {
        addShortcut(screen, title, LoadRequest.create(url, title), iconRes, false);
    }

    /** The next free cell of the main home screen (where added shortcuts go), row by row, or null when it is full. */
    public Integer getEmptyCell() {
        InvariantDeviceProfile profile = InvariantDeviceProfile.INSTANCE.get(this);
        int[] cell;
        synchronized (modelBridge.dataModel) {
            cell = modelBridge.dataModel.findEmptyCell(0, profile.a, profile.b);
        }
        return cell == null ? null : cell[1] * profile.a + cell[0];
    }

    /**
     * Opens a tapped shortcut: an app is launched (its icon stays pressed until then), a web page
     * opens in a new tab when newTab is set, else in the current one.
     */
    public void launchItem(View view, AppInfoSet item, boolean newTab) {
        if (item.intent != null) {
            startActivity(new Intent(item.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (view instanceof com.android.launcher3.BubbleTextView) {
                ((com.android.launcher3.BubbleTextView) view).setStayPressed(true);
                view.post(new androidx.activity.g_2(18, view));
            }
        } else if (newTab) {
            openUrl(LoadRequest.create(item.url, item.title));
        } else {
            loadRequest(LoadRequest.create(item.url, item.title));
        }
    }

    /**
     * Ends a drop on the desktop: the dragged item moves to the cell (cell[0], cell[1]) of the
     * container (the desktop, -100, on page screenId, or the hotseat, -101).
     */
    public void completeDrop(CellLayout layout, int container, int screenId, int[] cell, int spanX, int spanY) {
        IconPackConfig item = dragController.dragObject.dragInfo;
        synchronized (modelBridge.dataModel) {
            modelBridge.dataModel.move(item, container, screenId, cell[0], cell[1]);
            item.spanX = spanX;
            item.spanY = spanY;
        }
        modelBridge.commit();
    }

    // The AI screen: the chat pages of the AI engines
    public void populateAiScreen(int screen) {
        addSiteShortcuts(screen, false, qianwenEngine, minimaxEngine, deepseekEngine, chatglmEngine, doubaoEngine,
                yuanbaoEngine, wenxinEngine, sensetimeEngine);
    }

    // The info screen: news and social sites
    public void populateInfoScreen(int screen) {
        addSiteShortcuts(screen, true, zhihuEngine, toutiaoEngine, weiboEngine, doubanEngine, xiaohongshuEngine,
                biliEngine, douyinEngine, kuaishouEngine);
    }

    // The other screen: video, music and sites abroad
    public void populateOtherScreen(int screen) {
        addSiteShortcuts(screen, true, youtubeEngine, twitterEngine, facebookEngine, redditEngine, pinterestEngine,
                quoraEngine, vimeoEngine, spotifyEngine, kugouEngine, kuwoEngine);
    }

    /**
     * One shortcut per engine, with its title and icon: to the engine's url, or, when siteHome is
     * set (the url is a search url), to the home page of its site.
     */
    private void addSiteShortcuts(int screen, boolean siteHome, SearchEngine... engines) {
        for (SearchEngine engine : engines) {
            Uri uri = Uri.parse(engine.url);
            addWebShortcut(screen, engine.title, siteHome ? uri.getScheme() + "://" + uri.getHost() + "/" : engine.url, engine.iconResId);
        }
    }

    // ---- search engines ----

    /**
     * Lists the engines built by LauncherInitTask as the defaults and indexes them by url.
     */
    public static void loadSearchEngines() {
        defaultSearchEngines = new ArrayList<>();
        SearchEngine[] engines = {baiduEngine, googleEngine, bingEngine, biliEngine, kaifaEngine, zhihuEngine, toutiaoEngine,
                quarkEngine, douyinEngine, kuaishouEngine, xiaohongshuEngine, doubanEngine, weiboEngine, twitterEngine,
                youtubeEngine, facebookEngine, redditEngine, pinterestEngine, quoraEngine, vimeoEngine, kugouEngine,
                kuwoEngine, spotifyEngine, metasoEngine, qianwenEngine, minimaxEngine, deepseekEngine, chatglmEngine,
                doubaoEngine, yuanbaoEngine, wenxinEngine, sensetimeEngine};
        for (SearchEngine engine : engines) {
            if (engine != null) {
                defaultSearchEngines.add(engine);
                searchEngineMap.put(engine.url, engine);
            }
        }
        if (!defaultSearchEngines.isEmpty()) {
            defaultSearchEngine = defaultSearchEngines.get(0);
        }
        recentEngine = defaultSearchEngine;
        fallbackEngine = defaultSearchEngine;
        suggestEngine = defaultSearchEngine;
    }

    /**
     * The engine list saved under key (a JSON array of engines as SearchEngine.toString writes
     * them), or the defaults when none is saved. A saved engine with a known url is that engine
     * itself, with the saved name and remark; one with another url and a default engine's icon is
     * that engine edited, a copy of its class.
     */
    public static ArrayList<SearchEngine> loadSearchEngines(String key) {
        String saved = getSharedPreferences().getString(key, "");
        if (StringUtils.isEmpty(saved)) {
            return new ArrayList<>(defaultSearchEngines);
        }
        ArrayList<SearchEngine> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                JSONObject json = item instanceof JSONObject ? (JSONObject) item : new JSONObject(item.toString());
                SearchEngine engine = searchEngineMap.get(json.optString("url"));
                if (engine == null) {
                    engine = new SearchEngine(json.optInt("iconRid"), json.optString("title"), json.optString("url"), json.optString("suggestUrl", null), json.optString("remark", null));
                    for (SearchEngine known : defaultSearchEngines) {
                        if (known.iconResId != 0 && known.iconResId == json.optInt("iconRid")) {
                            engine = known.copy();
                            engine.url = json.optString("url");
                            engine.suggestUrl = json.optString("suggestUrl", null);
                        }
                    }
                    engine.type = json.optInt("type");
                    searchEngineMap.put(engine.url, engine);
                }
                engine.title = json.optString("title");
                engine.remark = json.optString("remark", null);
                engine.checked = json.optBoolean("checked");
                list.add(engine);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(defaultSearchEngines);
        }
        return list;
    }

    /**
     * Makes engine the current one and, when save is set, stores its url under key.
     */
    public static void setSearchEngine(SearchEngine engine, String key, boolean save) {
        if (engine == null) {
            return;
        }
        currentSearchEngine = engine;
        if (save && key != null) {
            getSharedPreferences().edit().putString(key, engine.url).apply();
        }
        ThreadUtils.runOnMainThread(new LauncherActionTask(3));
    }

    /**
     * Opens query in the current tab: an address as it is, other words searched with engine (the
     * current one when null), and also, each in a new tab behind, with every other engine checked
     * in engines. Searched words join the search history.
     */
    public static void startSearch(String query, SearchEngine engine, ArrayList engines) {
        if (StringUtils.isEmpty(query)) {
            return;
        }
        LoadRequest request = NetworkUtils.resolveUrl(engine, query);
        instance.loadRequest(request);
        if (request.config == null) {
            return;
        }
        searchHistory.addOne(query);
        for (Object item : engines == null ? new ArrayList() : engines) {
            SearchEngine other = (SearchEngine) item;
            if (other.checked && !other.url.equals(request.config.url)) {
                instance.openInNewTab(LoadRequest.fromConfig(other, query), null, false, true);
            }
        }
    }
}
