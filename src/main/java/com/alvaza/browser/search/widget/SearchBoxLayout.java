/*
 * A search box widget for the launcher that inflates one child layout and wires its text field,
 * clear button, engine icon, search button and shortcut tabs. Every edit or tap on the field runs
 * updateSuggestions, which fills word popups from search history or from background suggestion
 * fetches, and passes URLs found on the clipboard to showEnginePopup. setWidgetId derives the
 * preference keys for the chosen engine and the engine list, then applySearchEngine updates the
 * icon and hint. initViews has to assign seIcon and searchText before it calls setWidgetId,
 * because applySearchEngine writes to both. The popup builders are created on first use and reused
 * after that.
 */
package com.alvaza.browser.search.widget;

import util.EditTextUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.activity.g_2;
import androidx.activity.k_2;
import androidx.activity.n_2;

import app.files.ToastUtils;
import app.files.ClipboardTexts;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.ViewUtils;

import app.util2.Clock2;

import com.android.launcher3.j0_2;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.view.SearchEngineAttachPopupView;
import com.alvaza.browser.search.view.SearchSuggestUrlAttachPopupView;
import com.alvaza.browser.search.view.SearchSuggestWordAttachPopupView;
import com.dahai.browser.R;

import d.SuggestTask;

import f2.MenuClickListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import app.tasks.AppClickListener;
import app.tasks.DownloadClickListener;

import app.launcher.callback.DownloadTask;

import app.popup.style.PopupConfig;

import q4.HistoryClickListener;

import app.popup.PopupInfo;

import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimation;

import app.search2.ClickAction;

import app.popup.anim.PopupListener;

import v1.ListUpdateTask;

import app.search3.SearchEngine;

import y4.SaveEngineTask;
import y4.SuggestResultHandler;

import app.core.TaskRunner;

import app.launcher2.SearchWidgetManager;

public class SearchBoxLayout extends FrameLayout {
    public static final int defaultValue = 0;
    /**
     * A value of -1 means the widget has no keys of its own: setWidgetId then uses plain
     * "currentSE" and Launcher.searchEngineListKey.
     */
    public int widgetId = -1;
    public String idPrefix = SearchWidgetManager.searchBoxSuffix;

    public EditText searchText;
    public ImageView cleanButton;
    public LinearLayout funLayout;
    public ImageView seIcon;
    public ImageView searchButton;
    /**
     * widgetKey, engineKey and engineListKey are recomputed by setWidgetId, so their initial
     * values only last until initViews runs.
     */
    public String widgetKey = "";
    public String engineKey = "";
    public String engineListKey = "";
    public int maxSuggestions = 6;
    /**
     * The value is fixed when the object is built, from the initial maxSuggestions: 6 is even, so
     * the result is 3, while 7 would give 3 + 1 = 4. Changing maxSuggestions later does not update
     * it.
     */
    public int displayCount = maxSuggestions % 2 == 0 ? maxSuggestions / 2 : maxSuggestions / 2 + 1;
    /**
     * Starts as an empty immutable list; updateSuggestions replaces it with the history keys
     * whenever the field is empty.
     */
    public List<String> searchKeys = Collections.emptyList();
    public SearchEngine currentEngine;
    public PopupConfig.PopupFactory enginePopupBuilder;
    public PopupConfig.PopupFactory engineAttachBuilder;
    public SearchSuggestWordAttachPopupView suggestWordPopup;
    public SearchSuggestUrlAttachPopupView suggestUrlPopup;
    public ArrayList engineList;

    public View moreWidgetView;
    public PopupConfig.PopupFactory suggestWordBuilder;
    public SearchEngineAttachPopupView enginePopup;

    /**
     * widgetId and idPrefix are stored before initViews, so the setWidgetId call inside initViews
     * builds its keys from them.
     */
    public SearchBoxLayout(int widgetId, Launcher activity, String suffix) {
        super(activity);
        this.widgetId = widgetId;
        this.idPrefix = suffix;
        initViews();
    }

    /**
     * widgetId is still -1 at this point, so this widgetKey is the suffix followed by "-1".
     * initViews overwrites it through setWidgetId.
     */
    public SearchBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        widgetKey = SearchWidgetManager.searchBoxSuffix + widgetId;
        initViews();
    }

    public final void initViews() {
        // The layout is inflated without attaching and then added explicitly. Every later
        // findViewById looks inside this child.
        moreWidgetView = LayoutInflater.from(getContext()).inflate(R.layout.search_box_more_widget, this, false);

        addView(moreWidgetView);

        LinearLayout searchBox = findViewById(R.id.searchBoxInputLayout);
        cleanButton = findViewById(R.id.clean_text);
        /* set text clear button */
        cleanButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this button and shows
                // history suggestions.
                searchText.setText("");
            }
        });

        searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit refreshes the suggestions. INVISIBLE keeps the clear button's space in
            // the layout, so the text does not shift when it appears.
            public final void afterTextChanged(Editable s) {
                updateSuggestions(SearchBoxLayout.this);
                if (s != null && s.length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Suggestions are refreshed before the early return, so they update even when no
                // Launcher instance exists to show the keyboard.
                updateSuggestions(SearchBoxLayout.this);

                Launcher activity = Launcher.instance;

                if (activity == null || searchText == null) {
                    return;
                }

                searchText.setFocusable(true);
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                        .INPUT_METHOD_SERVICE);

                imm.showSoftInput(searchText, 0);
            }
        });
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused box is fully opaque. Losing focus hides the keyboard and dims the
                // whole widget to 0.6 alpha.
                if (hasFocus) {
                    moreWidgetView.setAlpha(1f);
                } else {
                    Clock2.hideKeyboard(Launcher.instance, searchText);
                    moreWidgetView.setAlpha(0.6f);
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(
                    TextView tv, int actionId, KeyEvent event) {
                // Search, go, done, none and unspecified actions all act like a tap on the search
                // button and consume the event. Any other action returns false so default handling
                // continues.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId == EditorInfo.IME_ACTION_NONE) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    searchButton.callOnClick();
                } else {
                    return false;
                }
                return true;
            }
        });


        seIcon = findViewById(R.id.se_icon_wg);

        // This has to follow the seIcon and searchText lookups, since applySearchEngine sets the
        // icon and hint on them. searchButton is still null here, and that path does not touch it.
        setWidgetId(widgetId);

        seIcon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // A tap while the engine popup is showing is ignored, so a second popup never
                // stacks on the first.
                if (enginePopup != null && enginePopup.isShow()) {
                    return;
                }

                PopupConfig.PopupFactory builder = Launcher.instance.createPopupBuilder();
                builder.options.marginBottom = ViewUtils.dpToPx(10.0F);
                PopupInfo options = builder.options;
                options.marginTop = ViewUtils.dpToPx(-6.0F);
                options.targetView = seIcon;
                engineAttachBuilder = builder;
                // The list is reloaded on every tap, so the popup reflects whatever is currently
                // stored under engineListKey.
                engineList = Launcher.loadSearchEngines(engineListKey);
                SearchEngineAttachPopupView popup = new SearchEngineAttachPopupView<>(engineAttachBuilder.context);
                popup.engines = engineList;
                popup.selectListener = popup.toggleListener;
                popup.popupInfo = engineAttachBuilder.options;
                popup.searchBox = SearchBoxLayout.this;
                enginePopup = popup;
                enginePopup.show();
            }
        });

        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                post(new k_2(14, SearchBoxLayout.this));
                dismissSuggestWordPopup();
                // A null Editable stops the search only after the suggestion popup has already
                // been asked to close.
                if (searchText.getText() == null) return;


                String query = EditTextUtils.getText(searchText);
                // When handleCommand accepts the query, the field is cleared and no search or
                // download happens.
                if (NetworkUtils.handleCommand(query, false)) {
                    searchText.setText("");
                    return;
                }

                // an .apk link is downloaded instead of searched
                String lower;
                // The lower-cased, trimmed copy is used only for the checks. For input "Foo.APK ",
                // the copy "foo.apk" passes the suffix test, and isHttpUrl then decides.
                // DownloadTask receives the untouched query.
                boolean b = !StringUtils.isEmpty(query) && (lower = query.toLowerCase().trim()).endsWith(".apk") && NetworkUtils.isHttpUrl(lower);
                if (b) {
                    ThreadUtils.runInBackground(new DownloadTask(Launcher.instance, query, false, 0));
                } else {
                    // The engine list is reloaded so the search uses the current stored list
                    // together with currentEngine.
                    engineList = Launcher.loadSearchEngines(engineListKey);
                    Launcher.startSearch(query, currentEngine, engineList);
                }
            }
        });

        funLayout = findViewById(R.id.funLayout);
        findViewById(R.id.tab_app_wg).setOnClickListener(new AppClickListener(3));
        findViewById(R.id.tab_bookmark_wg).setOnClickListener(new MenuClickListener(2));
        findViewById(R.id.tab_history_wg).setOnClickListener(new HistoryClickListener(1));
        findViewById(R.id.tab_download_wg).setOnClickListener(new DownloadClickListener(2));
        findViewById(R.id.tab_pet_wg).setOnClickListener(new ClickAction(6, this));
        findViewById(R.id.tab_setting_wg).setOnClickListener(new MenuClickListener(3));
    }

    /**
     * The parameter holds the clipboard URLs from updateSuggestions and hides the enginePopup
     * field inside this method. The method returns before any builder work when n_2.F accepts the
     * list.
     */
    public final void showEnginePopup(ArrayList enginePopup) {
        post(new k_2(14, this));
        if (n_2.F(enginePopup)) return;


        // The builder is configured once, anchored to seIcon, and reused for later calls. The
        // popup itself is shown later through the posted TaskRunner.
        if (enginePopupBuilder == null) {
            PopupConfig.PopupFactory builder = new PopupConfig.PopupFactory(Launcher.instance);
            PopupInfo options = builder.options;
            options.hasShadowBg = Boolean.FALSE;
            options.isAlwaysShowAbove = true;
            options.callback = PopupAlignment.Top;
            options.popupPosition = PopupAnimation.NoAnimation;
            options.autoOpenSoftInput = Boolean.FALSE;
            options.isDarkTheme = false;
            options.marginBottom = ViewUtils.dpToPx(-10.0F);
            options.marginTop = ViewUtils.dpToPx(-6.0F);
            options.targetView = seIcon;
            enginePopupBuilder = builder;
        }

        post(new TaskRunner(this, 11, enginePopup));
    }

    /**
     * If the word popup is already showing, its keyword list is replaced in place. Otherwise a
     * listener is installed that fills the list when the popup appears, and the popup is opened
     * through a posted j0_2.
     */
    public final void showSuggestWords(List words) {

        if (suggestWordBuilder == null) {
            PopupConfig.PopupFactory builder = new PopupConfig.PopupFactory(Launcher.instance);
            PopupInfo options = builder.options;
            options.hasShadowBg = Boolean.FALSE;
            options.callback = PopupAlignment.Bottom;
            options.autoOpenSoftInput = Boolean.FALSE;
            options.isDarkTheme = false;
            options.isAlwaysShowAbove = true;
            options.popupPosition = PopupAnimation.NoAnimation;
            options.marginBottom = ViewUtils.dpToPx(10.0F);
            options.marginTop = ViewUtils.dpToPx(-6.0F);
            options.targetView = seIcon;
            suggestWordBuilder = builder;
        }
        if (suggestWordBuilder != null && searchText.getText() != null) {
            // hasInput records whether the trimmed text is non-empty, so the same builder serves
            // both history keys and typed suggestions.
            suggestWordBuilder.options.hasInput = StringUtils.isNotEmpty(searchText.getText().toString().trim());
        }

        if (suggestWordPopup != null && suggestWordPopup.isShow()) {
            boolean show1 = BasePopupView.isShow(suggestWordPopup);

            if (show1) {
                SearchSuggestWordAttachPopupView popup = suggestWordPopup;
                g_2 callback = new g_2(24, this);
                if (popup.tagLayout != null) {
                    popup.keywords = n_2.F(words) ? Collections.EMPTY_LIST : words;
                    popup.post(new ListUpdateTask(popup, words, callback, 3));
                }
            }
        } else {

            // The listener is replaced on each fresh open so its closure uses this call's words.
            // It disables the tab row while the popup is open, and onDismiss re-enables it.
            suggestWordBuilder.options.animator = new PopupListener() {
                @Override
                public void onShow(BasePopupView popupView) {
                    SearchSuggestWordAttachPopupView popup = suggestWordPopup;
                    b_2 callback = new b_2(25, SearchBoxLayout.this);
                    if (popup.tagLayout != null) {
                        popup.keywords = n_2.F(words) ? Collections.EMPTY_LIST : words;
                        popup.post(new ListUpdateTask(popup, words, callback, 3));
                    }
                    setFunLayoutEnabled(SearchBoxLayout.this, false);
                }

                @Override
                public void onDismiss(BasePopupView popupView) {
                    post(new k_2(14, SearchBoxLayout.this));
                    dismissSuggestWordPopup();
                    setFunLayoutEnabled(SearchBoxLayout.this, true);
                }
            };
            post(new j0_2(this, 13, words));
        }
    }

    /**
     * Children change only while funLayout is visible. If it is hidden when the popup closes, its
     * children keep their disabled state.
     */
    public static void setFunLayoutEnabled(SearchBoxLayout sl, boolean enabled) {
        if (sl.funLayout != null && sl.funLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < sl.funLayout.getChildCount(); i++) {
                sl.funLayout.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * When no popup is showing this does nothing, so onDismiss and the search button can both call
     * it safely.
     */
    public final void dismissSuggestWordPopup() {
        if (suggestWordPopup != null && suggestWordPopup.isShow()) {
            post(new b_2(24, this));
        }
    }

    /**
     * A suggestion was picked: the word popup closes and the text field gives up its focus.
     */
    public final void onSuggestionClick() {
        dismissSuggestWordPopup();
        searchText.clearFocus();
    }

    /**
     * se must be non-null, because checked is set on it before any guard. An empty key falls back
     * to "currentSE", and the key is used only when saving.
     */
    public final void applySearchEngine(SearchEngine se, String key, boolean updateData2) {
        if (StringUtils.isEmpty(key)) {
            key = "currentSE";
        }
        currentEngine = se;
        currentEngine.checked = true;

        if (seIcon != null) {
            Drawable icon = SearchEngine.getIcon(se.url);
            seIcon.setBackground(icon);

            String hint;
            if (StringUtils.isEmpty(se.remark)) {
                hint = Launcher.instance.getString(R.string.search_hint);
            } else {
                hint = se.remark;
            }

            // For script-enabled engines the R.string.ai text is prefixed to the hint, whether
            // that hint is the engine's remark or the default.
            if (se.scriptEnabled) {
                hint = Launcher.instance.getString(R.string.ai) + hint;
            }

            searchText.setHint(hint);
        }

        // The engine URL is written under the key on a background thread only when updateData2 is
        // true. setWidgetId passes false because it has just read that engine.
        if (updateData2) {
            ThreadUtils.runInBackground(new SaveEngineTask(key, se.url));
        }
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;

        // For -1 the engine and list keys are fixed names. For any other id, both are built with
        // n_2.v from widgetKey, so each widget id stores its own engine choice and list.
        widgetKey = n_2.v("{}{}", idPrefix, widgetId);
        if (widgetId != -1) {
            engineKey = n_2.v("{}_{}", widgetKey, "currentSE");
        } else {
            engineKey = "currentSE";
        }

        if (widgetId == -1) {
            engineListKey = Launcher.searchEngineListKey;
        } else {
            engineListKey = n_2.v("{}_{}", widgetKey, Launcher.searchEngineListKey);
        }

        SearchEngine se = SearchEngine.findEngine(engineKey);

        // The stored engine is applied without saving it again, and the engine list is then loaded
        // from the matching key.
        applySearchEngine(se, engineKey, false);

        engineList = Launcher.loadSearchEngines(engineListKey);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always taken as given. The height becomes the child's measured height,
        // capped by the offered size: with 400px offered and a child that wants 120px, the widget
        // measures 120px.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int totalHeight = heightSize;
        if (moreWidgetView != null) {
            int widthMeasureSpecMore = MeasureSpec.makeMeasureSpec(widthSize,
                    MeasureSpec.EXACTLY);
            int heightMeasureSpecMore = MeasureSpec.makeMeasureSpec(heightSize,
                    MeasureSpec.AT_MOST);
            moreWidgetView.measure(widthMeasureSpecMore, heightMeasureSpecMore);
            totalHeight = moreWidgetView.getMeasuredHeight() ;
        }

        setMeasuredDimension(widthSize, totalHeight);
    }

    /**
     * With empty text, history keys are shown, or the popup is dismissed when n_2.F accepts them,
     * and any clipboard URLs go to showEnginePopup. With text, a SuggestTask runs in the
     * background.
     */
    public static void updateSuggestions(SearchBoxLayout box) {
        if (box.searchText.getText() == null) return;


        String key = EditTextUtils.getText(box.searchText);
        if (!StringUtils.isNotEmpty(key)) {
            box.searchKeys = Launcher.searchHistory.getSearchKeys();
            if (n_2.F(box.searchKeys)) {
                box.dismissSuggestWordPopup();
            } else {
                box.showSuggestWords(box.searchKeys);
            }
        }

        if (StringUtils.isEmpty(key)) {
            ArrayList urls = new ArrayList(1);
            // The cast requires readClipboard to return a TreeSet. URLs are collected in the set's
            // sorted order, and texts that contain no http URL are skipped.
            TreeSet<String> texts = (TreeSet<String>) ClipboardTexts.readClipboard();

            for (String t : texts) {
                String url = NetworkUtils.extractHttpUrl(t);
                if (StringUtils.isNotEmpty(url)) {
                    urls.add(url);
                }
            }

            box.showEnginePopup(urls);
        } else {
            ThreadUtils.runInBackground(new SuggestTask(box, 17, key));
        }

        try {
            // URLEncoder turns "a b" into "a+b". If encoding throws, the raw key is used as is.
            key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SearchEngine se = box.currentEngine;
        // Remote suggestions need an engine with a suggest URL and non-empty text. The encoded key
        // is appended directly to that URL and fetched in the background for SuggestResultHandler.
        if (se != null && !StringUtils.isEmpty(se.getSuggestUrl()) && !StringUtils.isEmpty(key)) {
            String url = se.getSuggestUrl() + key;
            SuggestResultHandler task = new SuggestResultHandler(box, url, se);
            boolean debug = NetworkUtils.enabled;
            ThreadUtils.runInBackground(new TaskRunner(url, 4, task));
        }
    }
}
