/*
 * Runs one of several launcher start-up steps, chosen by an action code, so each step can be
 * posted to a thread or a delay as a plain Runnable. Action 1 clears old search-engine data and,
 * on a fresh install, queues action 7 in the background. Action 7 marks the defaults as set,
 * stores the default screen list and queues action 8 on the main thread, which falls into the
 * default branch that rebuilds the workspace and adds the starter shortcuts. Action 5 binds the
 * search toolbar views, their listeners and the engine objects, action 6 sets up the wallpaper
 * manager, and the rest forward to one launcher call each. Most results go into static Launcher
 * fields and shared preferences.
 */
package app.launcher.callback;

import app.constants.ConstantHolder;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.DownloadActivity;
import app.files.ToastUtils;
import app.files.ThreadUtils;
import app.files.StringUtils;
import app.screen.ScreenItem;
import app.search3.BilibiliSuggestEngine;
import app.search3.BingSearchEngine;
import app.search3.GoogleSuggestEngine;
import app.search3.JsonSuggestEngine;
import app.search3.KugouSuggestEngine;
import app.search3.KuwoSuggestEngine;
import app.search3.QuarkSuggestEngine;
import app.search3.SearchEngine;
import app.search3.SiteSearchEngine;
import app.search3.TextAreaSearchEngine;
import app.search3.ToutiaoSuggestEngine;
import app.search3.ZhihuSuggestEngine;
import browser.trial.UserStatus;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.taglayout.TagLayout;
import com.dahai.browser.R;
import com.android.launcher3.LauncherFlags;
import com.android.launcher3.LauncherModelBridge;
import search.LoadRequest;

import java.util.ArrayList;

/**
 * One class serves every step, picked by the action code; a new code needs its own case here, or
 * it lands in the default branch.
 */
public final class LauncherInitTask implements Runnable {
    public final int action;
    public final Launcher launcher;

    public LauncherInitTask(Launcher launcher, int action) {
        this.action = action;
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        // Any code without a case runs the default branch; action 8, which case 7 queues, is the
        // code that reaches it.
        switch (action) {
            case 0:
            {
                // Moves the launcher's state manager to its home state.
                launcher.stateManager.goToState(com.android.launcher3.LauncherState.HOME);
                return;
            }
            case 1:
            {
                Launcher activity = launcher;
                // A missing flag reads as false, so on a fresh install the default setup (case 7)
                // is queued off the main thread; once case 7 has written the flag, this is
                // skipped.
                if (!DownloadActivity.prefs.getBoolean(Launcher.KEY_DEFAULTS_INITIALIZED, false)) {
                    ThreadUtils.runInBackground(new LauncherInitTask(activity, 7));
                }
                // Drop cached search engine data written by older versions
                if (1 != DownloadActivity.prefs.getInt(Launcher.KEY_SE_DATA_VERSION, 0)) {
                    // A missing version reads as 0, so a fresh install also clears the four keys
                    // and stores 1, and later launches skip the removal. The removals and the new
                    // version go out in one apply, so they are written together.
                    DownloadActivity.prefsEditor.remove("se_default_data").remove("SearchBoxMore1000_se_default_data").remove("SearchBox1001_se_default_data").remove("SearchBox1002_se_default_data").putInt(Launcher.KEY_SE_DATA_VERSION, 1).apply();
                }
                ArrayList cachedActivities = ToastUtils.cachedActivities;
                // Posts a follow-up task one second later; the 3 goes to LauncherTaskRunner and is
                // read by that class, not by the switch here.
                ThreadUtils.runAfterDelay(new LauncherTaskRunner(activity, 3), 1000);
                return;
            }
            case 2:
            {
                Launcher activity2 = launcher;
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                // Handles the intent the activity was started with.
                activity2.processIntent(activity2.getIntent());
                return;
            }
            case 3:
            {
                LauncherModelBridge modelBridge = launcher.modelBridge;
                // Passes the model bridge to a task run on the worker executor, so that work
                // leaves the calling thread.
                util.TaskExecutors.WORKER.execute(new androidx.appcompat.widget.r0_2(5, modelBridge));
                return;
            }
            case 4:
            {
                Launcher activity3 = launcher;
                ConstantHolder<Launcher> holder2 = Launcher.instanceHolder;
                // Runs the launcher's deferred initialization.
                activity3.onDeferredInit();
                return;
            }
            case 5:
            {
                Launcher activity4 = launcher;
                ConstantHolder<Launcher> holder3 = Launcher.instanceHolder;
                // The lookups use findViewById, so this case must run after the activity's layout
                // is set; fields written through Launcher are static and shared, the others belong
                // to this activity.
                Launcher.toolbarLayout = (LinearLayout) activity4.findViewById(R.id.toolbar_layout);
                Launcher.newTabNavBar = (LinearLayout) activity4.findViewById(R.id.new_tab_nav_bar);
                Launcher.urlInput = (EditText) activity4.findViewById(R.id.url_input);
                activity4.menuButton = (ImageView) activity4.findViewById(R.id.menu_button);
                Launcher.shiftSearchEngineButton = (ImageView) activity4.findViewById(R.id.shift_se_button);
                Launcher.disableGestureButton = (ImageView) activity4.findViewById(R.id.disableGestureButton);
                activity4.moreButton = (ImageView) activity4.findViewById(R.id.btn_more);
                activity4.closeButton = (ImageView) activity4.findViewById(R.id.btn_close);
                activity4.searchButton = (ImageView) activity4.findViewById(R.id.search_button);
                Launcher.multipleButton = (TextView) activity4.findViewById(R.id.multipleButton);
                Launcher.searchLayout = (LinearLayout) activity4.findViewById(R.id.search_layout);
                activity4.searchEngineIcon = (ImageView) activity4.findViewById(R.id.se_icon);
                Launcher.webLoadingView = (ImageView) activity4.findViewById(R.id.web_loading);
                activity4.cleanTextButton = (ImageView) activity4.findViewById(R.id.clean_text);
                activity4.searchText = (TextView) activity4.findViewById(R.id.search_text);
                // Looked up under rootLayout rather than the whole window, so rootLayout must
                // already be set.
                activity4.searchKeysTagLayout = (TagLayout) activity4.rootLayout.findViewById(R.id.search_keys_taglayout);
                // The pages suggested for the search text; a tapped one goes into it and is opened.
                activity4.suggestList = (RecyclerView) activity4.findViewById(R.id.suggest_list);
                // A linear layout manager lists the suggestions one under another.
                activity4.suggestList.setLayoutManager(new LinearLayoutManager(activity4));
                // The click listener goes on the adapter before the adapter is attached to the
                // list.
                activity4.suggestionAdapter.clickListener = new RecyclerTagClickListener(activity4);
                activity4.suggestList.setAdapter(activity4.suggestionAdapter);
                Launcher.countText = (TextView) activity4.findViewById(R.id.countText);
                Launcher.downloadCount = (TextView) activity4.findViewById(R.id.download_count);
                TextView textView = Launcher.downloadCount;
                // Only this view is null-checked; every other view found above is used below
                // without a check, so the layout must supply those ids.
                if (textView != null) {
                    textView.setOnClickListener(new OpenDrawerClickListener());
                }
                // Endless rotation used as the page loading indicator
                Launcher.loadingAnimation = new AnimationSet(true);
                // Pivot type 1 with 0.5 and 0.5 puts the pivot at the view's own centre; a repeat
                // count of -1 repeats forever, and each turn takes 2000 ms.
                Animation rotate = new RotateAnimation(0.0f, 359.0f, 1, 0.5f, 1, 0.5f);
                rotate.setRepeatCount(-1);
                rotate.setStartOffset(0);
                rotate.setDuration(2000);
                LinearInterpolator lin = new LinearInterpolator();
                // The linear interpolator keeps the turning speed even, with no easing at the ends
                // of a turn.
                Launcher.loadingAnimation.setInterpolator(lin);
                Launcher.loadingAnimation.addAnimation(rotate);
                // The listeners are all built around this activity and attached only after every
                // view field above has been assigned.
                Launcher.shiftSearchEngineButton.setOnClickListener(new SearchEngineClickListener(activity4));
                activity4.cleanTextButton.setOnClickListener(new ClearInputClickListener(activity4));
                activity4.searchText.addTextChangedListener(new UrlTextWatcher(activity4));
                activity4.searchText.setOnClickListener(new ResetUiClickListener(activity4));
                activity4.searchText.setOnFocusChangeListener(new SearchFocusListener(activity4));
                activity4.searchText.setOnEditorActionListener(new SearchEditorActionListener(activity4));
                activity4.searchKeysTagLayout.setTagClickListener(new TagClickListener());
                activity4.searchKeysTagLayout.setTagLongClickListener(new TagRemoveListener(activity4));
                activity4.searchKeysTagLayout.setActionButtonOnClickListener(new ClearTagsClickListener(activity4));
                activity4.menuButton.setOnClickListener(new SettingsPopupClickListener(activity4));
                // One listener instance serves both the reload button and the loading spinner;
                // reloadButton is not looked up in this case, so it must be assigned before this
                // runs.
                ReloadOrSearchClickListener clickListener = new ReloadOrSearchClickListener(activity4);
                Launcher.reloadButton.setOnClickListener(clickListener);
                Launcher.webLoadingView.setOnClickListener(clickListener);
                activity4.closeButton.setOnClickListener(new LauncherShortcutClickListener());
                activity4.moreButton.setOnClickListener(new PageMenuClickListener(activity4));
                activity4.searchButton.setOnClickListener(new SearchClickListener(activity4));
                activity4.searchEngineIcon.setOnClickListener(new SearchEnginePopupClick(activity4));
                Launcher.multipleButton.setOnClickListener(new TabPreviewClickListener(activity4));
                // Focusing the URL field selects all of its text, so typing replaces the old
                // address.
                Launcher.urlInput.setSelectAllOnFocus(true);
                Launcher.urlInput.setOnFocusChangeListener(new UrlBarFocusListener(activity4));
                Launcher.urlInput.setOnKeyListener(new UrlEnterKeyListener(activity4));
                Launcher.urlInput.setOnEditorActionListener(new UrlEditorActionListener());
                Launcher.countText.setOnClickListener(new BlockingInfoClickListener(activity4));
                activity4.goBackButton = (ImageView) activity4.findViewById(R.id.fab_go_back);
                activity4.goForwardButton = (ImageView) activity4.findViewById(R.id.fab_go_forward);
                Launcher.homeButton = (ImageView) activity4.findViewById(R.id.fab_home);
                activity4.goBackButton.setOnClickListener(new BackButtonClickListener());
                activity4.goForwardButton.setOnClickListener(new ForwardButtonClickListener());
                Launcher.homeButton.setOnClickListener(new LauncherActionClickListener());
                // Each engine field is built from string resources for its title, search URL and
                // suggestion URL, and many engines share one suggestion URL resource. The trailing
                // numbers and flags are passed on to the engine classes as they are.
                Launcher.baiduEngine = new JsonSuggestEngine(activity4.getString(R.string.baidu_title), R.drawable.baidu128, activity4.getString(R.string.baidu_url), activity4.getString(R.string.baidu_suggest_url), true, 0);
                Launcher.googleEngine = new GoogleSuggestEngine(activity4.getString(R.string.google_title), activity4.getString(R.string.google_url), activity4.getString(R.string.google_suggest_url));
                UserStatus.isRecentlyChecked(75);
                Launcher.bingEngine = new BingSearchEngine(activity4.getString(R.string.bing_title_cn), activity4.getString(R.string.bing_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.biliEngine = new BilibiliSuggestEngine(activity4.getString(R.string.bili_title), activity4.getString(R.string.bili_url), activity4.getString(R.string.bili_suggest_url));
                Launcher.kaifaEngine = new BingSearchEngine(activity4.getString(R.string.kaifa_title), R.drawable.kaifabaidu, activity4.getString(R.string.kaifa_url), activity4.getString(R.string.kaifa_suggest_url), 2);
                Launcher.zhihuEngine = new ZhihuSuggestEngine(activity4.getString(R.string.zhihu_title), activity4.getString(R.string.zhihu_url), activity4.getString(R.string.zhihu_suggest_url));
                Launcher.toutiaoEngine = new ToutiaoSuggestEngine(activity4.getString(R.string.toutiao_title), activity4.getString(R.string.toutiao_url), activity4.getString(R.string.toutiao_suggest_url));
                Launcher.quarkEngine = new QuarkSuggestEngine(activity4.getString(R.string.quark_title), activity4.getString(R.string.quark_url), activity4.getString(R.string.quark_suggest_url));
                Launcher.douyinEngine = new BingSearchEngine(R.drawable.douyin, activity4.getString(R.string.douyin_title), activity4.getString(R.string.douyin_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.kuaishouEngine = new BingSearchEngine(R.drawable.kuaishou, activity4.getString(R.string.kuaishou_title), activity4.getString(R.string.kuaishou_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.xiaohongshuEngine = new JsonSuggestEngine(activity4.getString(R.string.xiaohongshu_title), R.drawable.xiaohongshu, activity4.getString(R.string.xiaohongshu_url), activity4.getString(R.string.baidu_suggest_url), 5);
                Launcher.doubanEngine = new JsonSuggestEngine(activity4.getString(R.string.douban_title), R.drawable.douban, activity4.getString(R.string.douban_url), activity4.getString(R.string.baidu_suggest_url), 1);
                Launcher.weiboEngine = new JsonSuggestEngine(activity4.getString(R.string.weibo_title), R.drawable.weibo, activity4.getString(R.string.weibo_url), activity4.getString(R.string.baidu_suggest_url), 1);
                Launcher.twitterEngine = new BingSearchEngine(activity4.getString(R.string.twitter_x_title), R.drawable.x_com, activity4.getString(R.string.twitter_x_url), activity4.getString(R.string.baidu_suggest_url), 4);
                Launcher.youtubeEngine = new BingSearchEngine(activity4.getString(R.string.youtube_title), R.drawable.youtube, activity4.getString(R.string.youtube_url), activity4.getString(R.string.baidu_suggest_url), 5);
                Launcher.facebookEngine = new SiteSearchEngine(R.drawable.facebook, activity4.getString(R.string.facebook_title), activity4.getString(R.string.facebook_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.redditEngine = new TextAreaSearchEngine(R.drawable.reddit, activity4.getString(R.string.reddit_title), activity4.getString(R.string.reddit_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.pinterestEngine = new SiteSearchEngine(R.drawable.pinterest, activity4.getString(R.string.pinterest_title), activity4.getString(R.string.pinterest_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.quoraEngine = new BingSearchEngine(activity4.getString(R.string.quora_title), R.drawable.quora, activity4.getString(R.string.quora_url), activity4.getString(R.string.baidu_suggest_url), 3);
                Launcher.vimeoEngine = new TextAreaSearchEngine(R.drawable.vimeo, activity4.getString(R.string.vimeo_title), activity4.getString(R.string.vimeo_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.kugouEngine = new KugouSuggestEngine(activity4.getString(R.string.kugou_title), activity4.getString(R.string.kugou_url), activity4.getString(R.string.kugou_suggest_url));
                Launcher.kuwoEngine = new KuwoSuggestEngine(activity4.getString(R.string.kuwo_title), activity4.getString(R.string.kuwo_url), activity4.getString(R.string.kuwo_suggest_url));
                Launcher.spotifyEngine = new JsonSuggestEngine(activity4.getString(R.string.spotify_title), R.drawable.spotify, activity4.getString(R.string.spotify_url), activity4.getString(R.string.baidu_suggest_url), 4);
                Launcher.metasoEngine = new SiteSearchEngine(activity4.getString(R.string.metaso_title), activity4.getString(R.string.metaso_url), activity4.getString(R.string.baidu_suggest_url));
                Launcher.qianwenEngine = new JsonSuggestEngine(activity4.getString(R.string.qianwen_title), R.mipmap.qianwen64t, activity4.getString(R.string.qianwen_url), activity4.getString(R.string.baidu_suggest_url), false, 3);
                Launcher.minimaxEngine = new JsonSuggestEngine(activity4.getString(R.string.minimax_title), R.mipmap.hailuo64t, activity4.getString(R.string.minimax_url), activity4.getString(R.string.baidu_suggest_url), false, 2);
                Launcher.deepseekEngine = new SiteSearchEngine(activity4.getString(R.string.deepseek_title), R.drawable.deepseek, activity4.getString(R.string.deepseek_url), activity4.getString(R.string.baidu_suggest_url), 1);
                Launcher.chatglmEngine = new TextAreaSearchEngine(activity4.getString(R.string.chatglm_title), R.mipmap.chatglm64t, activity4.getString(R.string.chatglm_url), activity4.getString(R.string.baidu_suggest_url), 0);
                Launcher.doubaoEngine = new TextAreaSearchEngine(activity4.getString(R.string.doubao_title), R.mipmap.doubao64t, activity4.getString(R.string.doubao_url), activity4.getString(R.string.baidu_suggest_url), 1);
                Launcher.yuanbaoEngine = new TextAreaSearchEngine(activity4.getString(R.string.yuanbao_title), R.mipmap.yuanbao128t, activity4.getString(R.string.yuanbao_url), activity4.getString(R.string.baidu_suggest_url), 4);
                Launcher.wenxinEngine = new SiteSearchEngine(activity4.getString(R.string.wenxin_title), R.mipmap.wenxin64t, activity4.getString(R.string.wenxin_url), activity4.getString(R.string.baidu_suggest_url), 5);
                Launcher.sensetimeEngine = new SiteSearchEngine(activity4.getString(R.string.sensetime_title), R.mipmap.shangliang, activity4.getString(R.string.sensetime_url), activity4.getString(R.string.baidu_suggest_url), 4);
                // Every engine field is assigned above before the engine list is loaded here and
                // the group's list is stored.
                Launcher.loadSearchEngines();
                Launcher.searchEngines = Launcher.loadSearchEngines(Launcher.searchEngineGroup);
                // The engine found under "currentSE" becomes the current engine and is applied
                // through setSearchEngine with null and false.
                Launcher.setSearchEngine(Launcher.currentSearchEngine = SearchEngine.findEngine("currentSE"), null, false);
                return;
            }
            case 6:
            {
                Launcher activity5 = launcher;
                ConstantHolder<Launcher> holder4 = Launcher.instanceHolder;
                // The singleton is reused and pointed at this activity only when it still holds a
                // launcher; with no instance, or one whose launcher is null, a new manager is
                // built for this activity.
                if (com.alvaza.browser.wallpaper.WallpaperManager2.sInstance == null || com.alvaza.browser.wallpaper.WallpaperManager2.sInstance.launcher == null) {
                    com.alvaza.browser.wallpaper.WallpaperManager2.sInstance = new com.alvaza.browser.wallpaper.WallpaperManager2(activity5);
                } else {
                    com.alvaza.browser.wallpaper.WallpaperManager2.sInstance.launcher = activity5;
                }
                // Whether it is new or reused, the activity keeps the singleton as its wallpaper
                // manager.
                activity5.wallpaperManager = com.alvaza.browser.wallpaper.WallpaperManager2.sInstance;
                // The active flag limits setup to once per manager, so a reused manager that is
                // already active keeps its selection and is not refreshed again here.
                if (!activity5.wallpaperManager.active) {
                    com.alvaza.browser.wallpaper.WallpaperManager2 mgr = activity5.wallpaperManager;
                    mgr.active = true;
                    SharedPreferences prefs = LauncherFlags.getPrefs();
                    com.alvaza.browser.wallpaper.WallpaperState state;
                    // A stored "wallpaper_mode" means the current format exists and is loaded as
                    // it is; otherwise the older keys are migrated.
                    if (prefs.contains("wallpaper_mode")) {
                        state = com.alvaza.browser.wallpaper.WallpaperState.loadFromPrefs();
                    } else {
                        // Build the wallpaper state from the older live2d/mmd preferences
                        state = new com.alvaza.browser.wallpaper.WallpaperState();
                        boolean multiEnabled = prefs.getBoolean("live2d_multi_person_enabled", false);
                        String lastModelName = prefs.getString("live2d_last_model_name", null);
                        int lastModelType = prefs.getInt("live2d_last_model_type", 0);
                        boolean mmdEnabled = prefs.getBoolean("mmd_enabled", false);
                        String lastMmdDir = prefs.getString("mmd_last_model_dir", null);
                        // The old settings are tried in order: multi-person first, then the MMD
                        // model, then the last single model, and only the first match is used.
                        if (multiEnabled) {
                            state.mode = 1;
                            boolean found = false;
                            // Checks slots 0 to 15 and keeps those with a non-empty directory and
                            // type 2 or 3, keyed by slot. For example, slot 4 with a directory and
                            // type 3 is kept, while slot 5 with type 1 is skipped; active ends
                            // true only if at least one slot was kept.
                            for (int i = 0; i < 16; i++) {
                                String dir = prefs.getString("live2d_screen_model_dir_" + i, null);
                                if (dir != null && !dir.isEmpty()) {
                                    int type = prefs.getInt("live2d_screen_model_type_" + i, 0);
                                    if (type == 2 || type == 3) {
                                        state.screens.put(i, new com.alvaza.browser.wallpaper.WallpaperState.ScreenModel(dir, i, type, null));
                                        found = true;
                                    }
                                }
                            }
                            state.active = found;
                        } else if (mmdEnabled && lastMmdDir != null) {
                            state.mode = 0;
                            // An MMD model is recorded as type 10, with default.pmx as the model
                            // file inside the last directory.
                            state.singleType = 10;
                            state.singleDir = lastMmdDir;
                            state.singlePmx = "default.pmx";
                            state.active = true;
                        } else if (lastModelName != null && com.alvaza.browser.wallpaper.WallpaperState.isSupportedModel(lastModelType)) {
                            state.mode = 0;
                            state.singleType = lastModelType;
                            state.singleDir = lastModelName;
                            state.active = true;
                        }
                        // Saved in every migration case, including when no old setting matched and
                        // the state keeps its defaults.
                        state.saveToPrefs();
                    }
                    mgr.selection = state;
                    Log.d("WallpaperManager", new StringBuilder("initialize: mode=").append(mgr.selection.mode).append(" enabled=").append(mgr.selection.active).append(" singleType=").append(mgr.selection.singleType).toString());
                    // Applies the selection once it has been set and logged.
                    mgr.refresh();
                }
                return;
            }
            case 7:
            {
                Launcher activity6 = launcher;
                ConstantHolder<Launcher> holder5 = Launcher.instanceHolder;
                // Runs first, before the flag and the screen list are written; case 1 queues this
                // case on a background thread.
                UserStatus.awaitInit();
                // The flag is written before the default branch runs, so a later failure there
                // does not make case 1 queue this setup again.
                DownloadActivity.prefsEditor.putBoolean(Launcher.KEY_DEFAULTS_INITIALIZED, true).apply();
                // Queues action 8 on the main thread after 600 ms; 8 has no case, so it runs the
                // default branch that builds the workspace.
                ThreadUtils.runOnMainThreadDelayed(new LauncherInitTask(activity6, 8), 600);
                String key = ScreenItem.KEY_SCREEN_LIST;
                // Write the default screen list when none is stored yet
                if (!StringUtils.isNotEmpty(LauncherFlags.getPrefs().getString(key, ""))) {
                    ArrayList list2 = new ArrayList();
                    // Screens 0 to 3 are stored here; the default branch fills screens 1, 2 and 3
                    // to match.
                    list2.add(new ScreenItem(activity6.getString(R.string.main_screen), 0, "e636"));
                    list2.add(new ScreenItem(activity6.getString(R.string.ai), 1, "e653"));
                    list2.add(new ScreenItem(activity6.getString(R.string.info), 2, "e618"));
                    list2.add(new ScreenItem(activity6.getString(R.string.screen_orther), 3, "e64b"));
                    LauncherFlags.saveList(LauncherFlags.getPrefs(), list2, key);
                    return;
                }
                return;
            }
            default:
            {
                Launcher activity7 = launcher;
                ConstantHolder<Launcher> holder6 = Launcher.instanceHolder;
                // The reset has its own try, so a failure there is printed and the shortcuts are
                // still added.
                try {
                    activity7.resetWorkspace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    activity7.addShortcut(null, activity7.getString(R.string.search_pic), LoadRequest.create("tusopian", null), R.mipmap.tusopian, false);
                    // The shortcuts-added flag is written after the first shortcut and before the
                    // rest, so it is set even if a later step throws.
                    DownloadActivity.prefsEditor.putBoolean(Launcher.KEY_DEFAULT_SHORTCUTS_ADDED, true).apply();
                    activity7.addWebShortcut(0, activity7.getString(R.string.help_10s), "https://help.example/browser/README.md", R.mipmap.web_logo);
                    activity7.addShortcut(0, activity7.getString(R.string.pet_button_text), LoadRequest.create("https://www.site.example/#/pages/pet/list", null), R.mipmap.pet128t, false);
                    ArrayList cachedActivities2 = ToastUtils.cachedActivities;
                    // Fills screens 1 to 3, the entries that case 7 stored after the main screen.
                    activity7.populateAiScreen(1);
                    activity7.populateInfoScreen(2);
                    activity7.populateOtherScreen(3);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }
        }
    }
}
