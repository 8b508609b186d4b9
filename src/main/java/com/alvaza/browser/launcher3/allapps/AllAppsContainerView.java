/*
 * Builds a four-page panel: bookmarks, history and downloads are RecyclerViews backed by this
 * view's own lists, and the apps page is a grid that fills when LauncherModelBridge calls
 * bindApps. Database reads run through ThreadUtils.runInBackground and hand their rows back with
 * runOnMainThread, where the shared lists are replaced and the adapter notified. Bookmark
 * navigation keeps folderStack and currentFolderPath in step: reloadBookmarks rebuilds the path
 * from the stack, then loads the sub folders and page 0, and rebuildDisplayList joins them into
 * shownBookmarks. A copy or cut keeps one row in clipBookmark until pasteIntoFolder or mergeFolder
 * uses it. Import reads Netscape bookmark HTML with regular expressions, and export writes a
 * BookmarkTree back in the same format.
 */
package com.alvaza.browser.launcher3.allapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.AriaDownloadTask;
import app.allapps.menu.AddDownloadClickListener;
import app.allapps.menu.BookmarkDialogClickListener;
import app.allapps.menu.BookmarkMenuListener;
import app.allapps.menu.ClearDataClickListener;
import app.allapps.menu.CreateFolderTask;
import app.allapps.menu.DeleteBookmarkConfirmListener;
import app.allapps.menu.DownloadListLoader;
import app.allapps.menu.FolderSuggestionAdapter;
import app.allapps.menu.ImportFileClickListener;
import app.allapps.menu.ItemMenuListener;
import app.allapps.menu.LoadItemsTask;
import app.allapps.menu.ResizeListTask;
import app.allapps.menu.SaveItemTask;
import app.allapps.menu.SearchTask;
import app.allapps.menu.SaveFileClickListener;
import app.allapps.menu.TabClickListener;
import app.allapps.menu.UpdateFlagsTask;
import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.Download;
import app.bookmark.data.DownloadDeleteTask;
import app.bookmark.data.History;
import app.bookmark.data.HistoryDaoImpl;
import app.files.FileUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.ToastUtils;
import app.launcher.callback.LauncherInitTask;
import app.launcher.callback.OpenFileTask;
import app.launcher.callback.UpdateListTask;
import app.popup.anim.ConfirmListener;
import app.popup.style.PopupWindowHolder;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.activity.ImageActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.android.launcher3.LauncherModelBridge;
import model.AppInfo;
import com.dahai.browser.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's bookmark / history / download panel: pages 0, 1 and 3 of the pager, the numbers
 * its callers use, and the installed apps on page 2. Bookmarks are shown one folder at a time, folders
 * first, then the folder's bookmarks PAGE_SIZE at a time.
 */
public class AllAppsContainerView extends RelativeLayout implements LauncherModelBridge.Callbacks {
    public static final boolean DEBUG = false;
    /**
     * Rows per bookmark page: loadPage(2) reads from offset 200, and a page with fewer rows than
     * this is taken as the folder's last by loadNextPage.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Bound into the LIMIT of the history query in refreshHistory; older rows are never loaded
     * into the list.
     */
    public static final int HISTORY_LIMIT = 500;

    /** The hosting activity; activity is the same object typed as the main screen. */
    public final Activity context;
    /**
     * Null when the context is not a Launcher and Launcher.instance is unset; newAppsPage and
     * reloadPage(2) check for that before using it.
     */
    public final Launcher activity;
    public MenuCallbacks menuCallbacks;

    /**
     * Indexed by pager position: 0 bookmarks, 1 history, 2 apps, 3 downloads. The PagerAdapter
     * hands out these same views, so each page keeps its adapter and scroll across swipes.
     */
    public final View[] pages = new View[4];
    public ViewPager pageController;
    /**
     * Set in onPageSelected; ClearDataConfirmListener reads it to choose between clearing
     * bookmarks and clearing history.
     */
    public int currentPage;
    /**
     * Drawn over the whole panel in dispatchDraw, with its size set again at each draw.
     */
    public final EdgeEffect edgeEffect;

    /**
     * Shows "/" followed by currentFolderPath (set in updateListState); a tap on it goes up one
     * folder.
     */
    public TextView folderPathText;
    public TextView importProgressText;
    public boolean isImporting;
    public RecyclerView.Adapter bookmarkAdapter;
    /**
     * The open folder as path segments, root first, empty at the root. reloadBookmarks rebuilds
     * currentFolderPath from this stack, so the stack is what decides which folder loads.
     */
    public final ArrayList<String> folderStack = new ArrayList<>();
    public String currentFolderPath = "";
    /**
     * The database row of the open folder, or null at the root; showFolderMenu offers only "new
     * folder" when it is null.
     */
    public Bookmark currentFolder;
    /**
     * The row a menu acts on: a long press on a row sets it, and showFolderMenu sets it to
     * currentFolder.
     */
    public Bookmark selectedBookmark;
    /**
     * folders and pageBookmarks are the two halves that rebuildDisplayList joins into
     * shownBookmarks, the list the adapter reads.
     */
    public final ArrayList<Bookmark> folders = new ArrayList<>();
    public final ArrayList<Bookmark> pageBookmarks = new ArrayList<>();
    public final ArrayList<Bookmark> shownBookmarks = new ArrayList<>();
    /**
     * Index of the page held in pageBookmarks; reloadBookmarks resets it to 0.
     */
    public int bookmarkPage;
    /**
     * Set before a neighbouring page of bookmarks is requested from the background.
     */
    public boolean isLoadingPage;
    /**
     * The row the edit form was last opened for.
     */
    public Bookmark editingBookmark;
    public PopupWindowHolder bookmarkDialog;
    public RecyclerView folderSuggestionList;
    /**
     * The last paths offered as suggestions; afterTextChanged skips a new search when the text
     * equals one of them.
     */
    public ArrayList<String> folderSuggestions;
    /** The row copied or cut for a later paste, and whether it was cut. */
    public Bookmark clipBookmark;
    /**
     * True when the kept row was cut, so pasteIntoFolder moves it instead of duplicating it.
     */
    public boolean clipIsCut;

    public RecyclerView.Adapter historyAdapter;
    public final ArrayList<History> historyItems = new ArrayList<>();

    // The apps page: the installed apps (LauncherModelBridge), a grid of icons
    public final AppsModel appsModel = new AppsModel();
    /**
     * Stays null when activity is null, in which case bindApps still fills appsModel but has no
     * adapter to notify.
     */
    public AllAppsGridAdapter appsAdapter;

    /**
     * Null until initDownloadAdapter runs; each use of it in this class checks for null first.
     */
    public RecyclerView.Adapter downloadAdapter;
    /**
     * downloadItems is what the adapter shows; allDownloadItems is kept beside it, and
     * deleteDownload removes a row from both.
     */
    public final ArrayList<Download> downloadItems = new ArrayList<>();
    public final ArrayList<Download> allDownloadItems = new ArrayList<>();
    public AttachListPopupView attachPopup;
    public PopupWindowHolder addDownloadDialog;

    /** Actions of the panel's menu buttons for a host that handles them itself (mode 0 listeners). */
    public interface MenuCallbacks {
        void onMenuAction(int action);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast needs an Activity context; any other context throws ClassCastException here.
        this.context = (Activity) context;
        // Falls back to the static Launcher.instance when the panel is hosted by another activity,
        // which may leave it null.
        this.activity = context instanceof Launcher ? (Launcher) context : Launcher.instance;
        this.edgeEffect = new EdgeEffect(context);
        // Inflated with this view as root and attached, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.all_apps_container, this, true);
        folderPathText = findViewById(R.id.folder_path);
        importProgressText = findViewById(R.id.import_progress);
        pageController = findViewById(R.id.all_apps_pager);
        RecyclerView bookmarkList = newList();
        bookmarkAdapter = new BookmarkAdapter(this);
        bookmarkList.setAdapter(bookmarkAdapter);
        // The scroll listener gets the container itself, so it can reach the paging methods and
        // state below.
        bookmarkList.addOnScrollListener(new app.allapps.menu.ScrollLoadListener(this));
        RecyclerView historyList = newList();
        historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        // The downloads list gets no adapter here; initDownloadAdapter attaches one later.
        RecyclerView downloadList = newList();
        pages[0] = bookmarkList;
        pages[1] = historyList;
        pages[2] = newAppsPage();
        pages[3] = downloadList;
        // A fixed adapter over the pages array: instantiateItem adds the prebuilt view and
        // destroyItem removes it, so the pager never builds a page of its own and always counts
        // four.
        pageController.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, because instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pageController.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept before any reload so the clear popup sees the page the user is on.
                currentPage = position;
                // A hidden panel reads its page when it shows (onVisibilityChanged).
                if (getVisibility() == VISIBLE) {
                    reloadPage(position);
                }
            }
        });
        // Each tab button moves the pager to its index through TabClickListener.
        findViewById(R.id.tab_bookmarks).setOnClickListener(new TabClickListener(this, pageController, 0));
        findViewById(R.id.tab_history).setOnClickListener(new TabClickListener(this, pageController, 1));
        findViewById(R.id.tab_apps).setOnClickListener(new TabClickListener(this, pageController, 2));
        findViewById(R.id.tab_downloads).setOnClickListener(new TabClickListener(this, pageController, 3));
        findViewById(R.id.import_button).setOnClickListener(new ImportFileClickListener(this, 1));
        findViewById(R.id.export_button).setOnClickListener(new SaveFileClickListener(this, 1));
        findViewById(R.id.clear_button).setOnClickListener(new ClearDataClickListener(this, 1));
        findViewById(R.id.add_download_button).setOnClickListener(v -> showAddDownloadDialog());
        folderPathText.setOnClickListener(v -> openParentFolder());
        findViewById(R.id.folder_menu).setOnClickListener(this::showFolderMenu);
        // Starts loading the root at once; folderStack is still empty, so the path is "".
        reloadBookmarks();
    }

    /** Reads the page's rows again: the open folder's bookmarks, the history or the downloads. */
    public void reloadPage(int page) {
        // Positions outside 0 to 3 do nothing; page 1 and page 3 read their rows in the
        // background.
        if (page == 0) {
            reloadBookmarks();
        } else if (page == 1) {
            refreshHistory();
        } else if (page == 2 && activity != null) {
            new LauncherInitTask(activity, 3).run();
        } else if (page == 3) {
            ThreadUtils.runInBackground(new DownloadListLoader(this, true));
        }
    }

    /** The apps page: the loading text until the model binds the installed apps. */
    private RecyclerView newAppsPage() {
        // One placeholder item fills the grid until bindApps clears the list.
        AllAppsGridAdapter.AdapterItem loading = new AllAppsGridAdapter.AdapterItem();
        loading.itemType = 4;
        appsModel.adapterItems.add(loading);
        RecyclerView list = new RecyclerView(getContext());
        list.setBackgroundColor(0xFF263238);
        if (activity != null) {
            appsAdapter = new AllAppsGridAdapter(activity, LayoutInflater.from(getContext()), appsModel, new AllAppsSection[0]);
            list.setLayoutManager(appsAdapter.gridLayoutManager);
            list.setAdapter(appsAdapter);
            // Added under the bridge's lock, the object that guards its callbacks list; after this
            // the bridge can call bindApps on this view.
            synchronized (activity.modelBridge.lock) {
                activity.modelBridge.callbacks.add(this);
            }
        }
        return list;
    }

    /** The installed apps, loaded by the model, become the apps page's icons, in the order given. */
    @Override
    public void bindApps(List<ResolveInfo> apps) {
        PackageManager pm = getContext().getPackageManager();
        // Clears the placeholder too; an empty app list leaves the grid empty with appCount 0.
        appsModel.adapterItems.clear();
        for (ResolveInfo resolve : apps) {
            AppInfo app = new AppInfo();
            app.title = resolve.loadLabel(pm).toString();
            app.iconDrawable = resolve.loadIcon(pm);
            // An explicit launcher intent built from the resolved activity's package and class
            // name, so a tap starts that exact activity.
            app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
            AllAppsGridAdapter.AdapterItem item = new AllAppsGridAdapter.AdapterItem();
            item.itemType = 2;
            item.appInfo = app;
            appsModel.adapterItems.add(item);
        }
        // The count of real apps, taken from the input list rather than from adapterItems.
        appsModel.appCount = apps.size();
        if (appsAdapter != null) {
            appsAdapter.notifyDataSetChanged();
        }
    }

    /** Each time the panel is shown its page is read again, since other screens change the stores. */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the panel's own change reloads; when a parent's visibility changes, changedView is
        // that parent. pageController is null until the constructor has found it.
        if (changedView == this && visibility == VISIBLE && pageController != null) {
            reloadPage(pageController.getCurrentItem());
        }
    }

    /** Draws the over-pull glow that the state animation feeds into edgeEffect. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws only while the glow runs; draw returning true means more frames are needed, so
        // another frame is posted.
        if (!edgeEffect.isFinished()) {
            edgeEffect.setSize(getWidth(), getHeight());
            if (edgeEffect.draw(canvas)) {
                postInvalidateOnAnimation();
            }
        }
    }

    private RecyclerView newList() {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return list;
    }

    // ---- paths ----

    /** "a/b" for parent "a" and name "b"; the name alone at the root. */
    public static String buildPath(String parent, String name) {
        return StringUtils.isEmpty(parent) ? name : parent + "/" + name;
    }

    /** The folder path segments, without empty ones: "a//b/" gives [a, b]. */
    public static List<String> splitPath(String path) {
        ArrayList<String> segments = new ArrayList<>();
        if (path != null) {
            // split drops trailing empty strings but keeps leading and inner ones; the isEmpty
            // test removes those, and trim also drops blank segments such as " ".
            for (String segment : path.split("/")) {
                if (!segment.trim().isEmpty()) {
                    segments.add(segment.trim());
                }
            }
        }
        return segments;
    }

    /** The full path of a folder row (its parent path and its title). */
    public static String getFolderPath(Bookmark folder) {
        // A null folder gives the root path "".
        return folder == null ? "" : buildPath(folder.folderPath, folder.getTrimmedTitle());
    }

    public static String getCurrentPath(AllAppsContainerView view) {
        return view.currentFolderPath;
    }

    /** The path with empty segments and blanks around the separators dropped: " a/ /b " gives "a/b". */
    public static String normalizeFolderPath(String path) {
        return String.join("/", splitPath(path));
    }

    public static String getCurrentFolderName(AllAppsContainerView view) {
        // The last segment of the stack, or "" at the root.
        return view.folderStack.isEmpty() ? "" : view.folderStack.get(view.folderStack.size() - 1);
    }

    // ---- export ----

    /** A folder of the exported tree: sub folders by name, in the order met, and its bookmarks. */
    public static final class BookmarkTree {
        public final String name;
        /**
         * LinkedHashMap keeps folders in the order they were first met, so the export follows it.
         */
        public final Map<String, BookmarkTree> children = new LinkedHashMap<>();
        public final List<Bookmark> items = new ArrayList<>();
        /** The folder's own row, when the database has one. */
        public Bookmark bookmark;

        public BookmarkTree(String name) {
            this.name = name;
        }
    }

    /** Writes the node's folders, then its bookmarks, as Netscape bookmark HTML, indented by depth. */
    public static void appendNodes(StringBuilder html, BookmarkTree node, int depth) {
        // Four spaces per level: depth 2 gives eight.
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            indent.append("    ");
        }
        for (BookmarkTree folder : node.children.values()) {
            html.append(indent).append("<DT><H3");
            if (folder.bookmark != null) {
                // Stored times are milliseconds; dividing by 1000 gives the seconds the format
                // uses, e.g. 5123 becomes 5.
                html.append(" ADD_DATE=\"").append(folder.bookmark.createTimestamp / 1000)
                        .append("\" LAST_MODIFIED=\"").append(folder.bookmark.lastModified / 1000).append('"');
            }
            // Each folder is written as a header, then its children one level deeper inside its
            // own DL pair, before the node's own bookmarks.
            html.append('>').append(escapeHtml(folder.name)).append("</H3>\n");
            html.append(indent).append("<DL><p>\n");
            appendNodes(html, folder, depth + 1);
            html.append(indent).append("</DL><p>\n");
        }
        for (Bookmark bookmark : node.items) {
            html.append(indent).append("<DT><A HREF=\"").append(escapeHtml(bookmark.website))
                    .append("\" ADD_DATE=\"").append(bookmark.createTimestamp / 1000).append("\">")
                    .append(escapeHtml(bookmark.getTrimmedTitle())).append("</A>\n");
        }
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // "&" is replaced first, so the "&" of the entities added after it is not escaped again;
        // null gives "".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- bookmarks ----

    /** Loads the open folder's sub folders and its first page of bookmarks in the background. */
    public void reloadBookmarks() {
        // The path is rebuilt from folderStack on each call, so the segments decide which folder
        // loads.
        currentFolderPath = String.join("/", folderStack);
        // A final copy, so the background reads the path as it was when the load was asked for,
        // even if the stack changes meanwhile.
        final String path = currentFolderPath;
        ThreadUtils.runInBackground(() -> {
            // With no database the load stops and the shown rows stay as they were.
            if (DatabaseProvider.database == null) {
                return;
            }
            BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
            // The root has its own query; other folders are looked up by path.
            final ArrayList<Bookmark> subFolders = StringUtils.isEmpty(path) ? dao.getRootFolders() : dao.getFolders(path);
            final ArrayList<Bookmark> files = dao.getFiles(PAGE_SIZE, 0, path);
            // The open folder's own row is found by splitting at the last "/": for "a/b/c" the
            // parent is "a/b" and the name "c"; for "a" cut is -1, the parent is "" and
            // substring(0) gives "a".
            int cut = path.lastIndexOf('/');
            final Bookmark folderRow = path.isEmpty() ? null
                    : dao.findFolder(cut < 0 ? "" : path.substring(0, cut), path.substring(cut + 1));
            // All list fields are replaced on the main thread, then the display list is rebuilt,
            // so the adapter reads them only after both halves are filled.
            ThreadUtils.runOnMainThread(() -> {
                currentFolder = folderRow;
                folders.clear();
                folders.addAll(subFolders);
                pageBookmarks.clear();
                pageBookmarks.addAll(files);
                // A fresh load always starts from page 0.
                bookmarkPage = 0;
                rebuildDisplayList();
                updateListState();
            });
        });
    }

    /** The bookmarks of page `page` of the open folder; runs on a background thread. */
    public List loadPage(int page) {
        // No database gives an empty page.
        if (DatabaseProvider.database == null) {
            return new ArrayList();
        }
        // The offset is page times PAGE_SIZE, e.g. page 3 starts at row 300; currentFolderPath is
        // read at call time, on the calling background thread.
        return ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao()).getFiles(PAGE_SIZE, page * PAGE_SIZE, currentFolderPath);
    }

    /*
     * The list holds one page at a time (after the folders); ScrollLoadListener asks for the next
     * or previous page within ten rows of either end, so the new page is shown with the row that
     * continues the scroll just outside those ten rows.
     */
    public static void loadNextPage(AllAppsContainerView view, LinearLayoutManager layoutManager) {
        // A page shorter than PAGE_SIZE is taken as the last, so nothing more is asked; a folder
        // with exactly 100 rows still asks once more and gets an empty page.
        if (view.pageBookmarks.size() < PAGE_SIZE) {
            return;
        }
        view.isLoadingPage = true;
        // The row passed sits just past the ten-row zone after the folders, e.g. with 4 folders it
        // is 15.
        ThreadUtils.runInBackground(new app.allapps.menu.ScrollToPositionTask(view, view.bookmarkPage + 1, layoutManager,
                view.folders.size() + 11, 0));
    }

    public static void loadPreviousPage(AllAppsContainerView view, LinearLayoutManager layoutManager) {
        // Page 0 has nothing before it.
        if (view.bookmarkPage == 0) {
            return;
        }
        view.isLoadingPage = true;
        // The row passed counts back from the end of a full page: with 4 folders, PAGE_SIZE 100
        // and 8 rows on screen it is 4 + 100 - 11 - 8 = 85.
        ThreadUtils.runInBackground(new app.allapps.menu.ScrollToPositionTask(view, view.bookmarkPage - 1, layoutManager,
                view.folders.size() + PAGE_SIZE - 11 - layoutManager.getChildCount(), 0));
    }

    /** The shown rows: the sub folders, then the loaded page of bookmarks. */
    public void rebuildDisplayList() {
        shownBookmarks.clear();
        shownBookmarks.addAll(folders);
        shownBookmarks.addAll(pageBookmarks);
        // notifyDataSetChanged, since the whole list is replaced rather than edited in place.
        bookmarkAdapter.notifyDataSetChanged();
    }

    public void updateListState() {
        // At the root this shows "/".
        folderPathText.setText("/" + currentFolderPath);
    }

    public void openFolder(Bookmark folder) {
        folderStack.clear();
        // Both the stack and the path come from the folder's full path; reloadBookmarks then
        // rebuilds the path from the stack, which drops empty segments.
        folderStack.addAll(splitPath(getFolderPath(folder)));
        currentFolderPath = getFolderPath(folder);
        // Set now, so the folder menu has a row before the reload looks it up again and replaces
        // it.
        currentFolder = folder;
        reloadBookmarks();
    }

    public static void openFolder(AllAppsContainerView view, String path) {
        view.folderStack.clear();
        // The given path is normalized through the stack, and currentFolder is cleared until
        // reloadBookmarks finds the row.
        view.folderStack.addAll(splitPath(path));
        view.currentFolderPath = String.join("/", view.folderStack);
        view.currentFolder = null;
        view.reloadBookmarks();
    }

    private void openParentFolder() {
        // At the root a tap on the path does nothing.
        if (!folderStack.isEmpty()) {
            folderStack.remove(folderStack.size() - 1);
            openFolder(this, String.join("/", folderStack));
        }
    }

    /** Pins or unpins the row in its folder, or globally. */
    public static void setPinned(Bookmark bookmark, AllAppsContainerView view, boolean global, boolean pinned) {
        ThreadUtils.runInBackground(new UpdateFlagsTask(bookmark, view, global, pinned));
    }

    /** Groups of the drag order: globally pinned, pinned in the folder, the rest. */
    public static final class ReorderHelper {
        /**
         * A global pin outranks a folder pin: a row with both flags falls in group 0.
         */
        public static int groupOf(Bookmark bookmark) {
            if (bookmark.isTop == 1) {
                return 0;
            }
            return bookmark.isFolderTop == 1 ? 1 : 2;
        }

        public static final class SaveOrderRunnable implements Runnable {
            public final List<Bookmark> bookmarks;

            public SaveOrderRunnable(ArrayList<Bookmark> bookmarks) {
                this.bookmarks = bookmarks;
            }

            /**
             * Rewrites lastModified so times within each group fall in list order, and stores only
             * entries whose time changed. Does nothing when there is no database or the list is
             * empty.
             */
            @Override
            public final void run() {
                if (DatabaseProvider.database != null) {
                    if (!bookmarks.isEmpty()) {
                        long currentTime = System.currentTimeMillis();
                        // One slot per group from groupOf, each holding that group's newest time.
                        long[] groupMaxTime = new long[3];

                        for (int i = 0; i < bookmarks.size(); i++) {
                            Bookmark bm = bookmarks.get(i);
                            // Null entries and entries with a null name are skipped and use no
                            // offset. groupOf must return 0, 1 or 2, or the arrays overflow.
                            if (bm == null || bm.title == null) continue;

                            int group = ReorderHelper.groupOf(bm);
                            if (bm.lastModified > groupMaxTime[group]) {
                                groupMaxTime[group] = bm.lastModified;
                            }
                        }

                        for (int i = 0; i < 3; i++) {
                            // A group with no positive time starts from the current time.
                            if (groupMaxTime[i] <= 0) {
                                groupMaxTime[i] = currentTime;
                            }
                        }

                        // each group counts down from its newest time so the list order is kept
                        int[] groupOffset = new int[3];
                        for (int i = 0; i < bookmarks.size(); i++) {
                            Bookmark bm = bookmarks.get(i);
                            if (bm == null || bm.title == null) continue;

                            int group = ReorderHelper.groupOf(bm);
                            // E.g. a group whose newest time is 500, with three entries, gets
                            // 500, 499 and 498.
                            long newTime = groupMaxTime[group] - groupOffset[group];
                            groupOffset[group]++;

                            // Rows whose time already fits are not written, so a list already in
                            // order costs no database writes.
                            if (bm.lastModified != newTime) {
                                bm.lastModified = newTime;
                                ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao()).updateBookmark(bm);
                            }
                        }
                    }
                }
            }
        }

        public static final class RestoreAnimatorRunnable implements Runnable {
            public final RecyclerView recyclerView;
            public final RecyclerView.ItemAnimator animator;

            public RestoreAnimatorRunnable(RecyclerView recyclerView, RecyclerView.ItemAnimator animator) {
                this.recyclerView = recyclerView;
                this.animator = animator;
            }

            /**
             * Puts the saved animator back; a null animator leaves the list with no item
             * animations.
             */
            @Override
            public final void run() {
                recyclerView.setItemAnimator(animator);
            }
        }
    }

    // ---- bookmark editing ----

    /** Opens the edit form of a bookmark: title, address, folder (with suggestions) and its buttons. */
    public void editBookmark(Bookmark bookmark) {
        editingBookmark = bookmark;
        View form = LayoutInflater.from(context).inflate(R.layout.edit_bookmark_pop_window, null);
        final EditText titleEdit = form.findViewById(R.id.title_edit);
        final EditText urlEdit = form.findViewById(R.id.website_edit);
        final EditText folderEdit = form.findViewById(R.id.folder_edit);
        titleEdit.setText(bookmark.getTrimmedTitle());
        urlEdit.setText(bookmark.website);
        folderEdit.setText(bookmark.folderPath);
        // The checkbox block of the shared form is hidden when editing.
        form.findViewById(R.id.bookmark_checkbox_layout).setVisibility(GONE);
        folderSuggestionList = form.findViewById(R.id.folder_suggestions);
        folderSuggestionList.setLayoutManager(new LinearLayoutManager(context));
        // Gaining focus loads suggestions in the background; losing it hides the list.
        folderEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ThreadUtils.runInBackground(new LoadItemsTask(this, folderEdit));
            } else {
                dismissFolderSuggestions();
            }
        });
        folderEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A path just picked from the suggestions is not searched again.
                if (folderEdit.hasFocus() && (folderSuggestions == null || !folderSuggestions.contains(s.toString()))) {
                    ThreadUtils.runInBackground(new SearchTask(folderEdit, AllAppsContainerView.this, s.toString()));
                }
            }
        });
        BookmarkDialogClickListener listener = new BookmarkDialogClickListener(this, titleEdit, urlEdit, folderEdit);
        // The same listener instance is set on all four buttons, with the three edit fields it
        // reads.
        for (int id : new int[]{R.id.exit_button, R.id.cancel_add_bookmark_button, R.id.add_home_quick_button, R.id.add_bookmark_button}) {
            form.findViewById(id).setOnClickListener(listener);
        }
        PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(context);
        builder.setContentView(form);
        bookmarkDialog = builder.build();
        bookmarkDialog.show(this, 0);
    }

    public static void editBookmark(AllAppsContainerView view, Bookmark bookmark) {
        view.editBookmark(bookmark);
    }

    /** Asks for a folder's new name and renames it, with the paths of everything inside it. */
    public void editFolder(final Bookmark folder) {
        final ConfirmPopupView popup = new ConfirmPopupView(context, 0);
        popup.setTitleContent(context.getString(R.string.edit), "", " ");
        popup.confirmListener = () -> {
            // A null or blank input gives an empty name, which only shows a toast; a name equal to
            // the current title saves nothing.
            String name = StringUtils.isEmpty(popup.getInputText()) ? "" : popup.getInputText().trim();
            if (name.isEmpty()) {
                ToastUtils.showResourceToast(R.string.name_empty);
            } else if (!name.equals(folder.getTrimmedTitle())) {
                ThreadUtils.runInBackground(new SaveItemTask(this, folder, name));
            }
        };
        EditText input = popup.getInputEditText();
        if (input != null) {
            input.setText(folder.getTrimmedTitle());
        }
        popup.show();
    }

    public static void showFolderSuggestions(AllAppsContainerView view, EditText input, List<String> paths) {
        // The paths are copied before the list check, so afterTextChanged can compare against them
        // even when no list view exists.
        view.folderSuggestions = new ArrayList<>(paths);
        if (view.folderSuggestionList == null) {
            return;
        }
        // An empty result hides the list rather than showing it empty.
        if (paths.isEmpty()) {
            view.dismissFolderSuggestions();
            return;
        }
        view.folderSuggestionList.setAdapter(new FolderSuggestionAdapter(view, view.folderSuggestions, input));
        view.folderSuggestionList.setVisibility(VISIBLE);
        // Posted, so the resize runs after the adapter and visibility changes have been handled.
        view.folderSuggestionList.post(new ResizeListTask(view));
    }

    public void dismissFolderSuggestions() {
        if (folderSuggestionList != null) {
            folderSuggestionList.setVisibility(GONE);
        }
    }

    public void refreshFolderList() {
        reloadBookmarks();
    }

    /** Adds a folder of that name in the open folder. */
    public static void createFolder(AllAppsContainerView view, String name) {
        // Uses the folder open now, read on the main thread before the task runs.
        ThreadUtils.runInBackground(new CreateFolderTask(view, view.currentFolderPath, name));
    }

    public static void deleteBookmark(AllAppsContainerView view, Bookmark bookmark) {
        ConfirmPopupView popup = new ConfirmPopupView(view.context, 0);
        popup.setTitleContent(view.context.getString(R.string.delete),
                view.context.getString(R.string.confirm_delete, bookmark.getTrimmedTitle()), null);
        // The listener gets both the view and the row, so the delete and the list update happen
        // only on confirm.
        popup.confirmListener = new DeleteBookmarkConfirmListener(view, bookmark);
        popup.show();
    }

    public static void showDetail(AllAppsContainerView view, Bookmark bookmark) {
        // Folders show no address line; e.g. a bookmark "News" in folder "a/b" gives "News", its
        // address, "/a/b" and its creation time.
        String detail = bookmark.getTrimmedTitle() + "\n" + (bookmark.isFolder ? "" : bookmark.website + "\n")
                + "/" + bookmark.folderPath + "\n" + bookmark.getCreateTime();
        ConfirmPopupView popup = new ConfirmPopupView(view.context, 0);
        popup.setTitleContent(view.context.getString(R.string.detail), detail, null);
        popup.hideCancel = true;
        popup.show();
    }

    /** Keeps the row for a later paste; a cut row moves there, a copied one is duplicated. */
    public static void copyBookmark(AllAppsContainerView view, Bookmark bookmark, boolean cut) {
        // Only one row is kept at a time; a new copy or cut replaces the last.
        view.clipBookmark = bookmark;
        view.clipIsCut = cut;
    }

    public static void copyFolder(AllAppsContainerView view, Bookmark folder, boolean cut) {
        copyBookmark(view, folder, cut);
    }

    /** Pastes the kept row into the target folder; a folder never into itself or its own sub folder. */
    public static void pasteIntoFolder(final AllAppsContainerView view, Bookmark target) {
        final Bookmark clip = view.clipBookmark;
        final boolean cut = view.clipIsCut;
        // Nothing happens without a kept row, a folder as target, or a database.
        if (clip == null || target == null || !target.isFolder || DatabaseProvider.database == null) {
            return;
        }
        final String into = getFolderPath(target);
        final String from = getFolderPath(clip);
        // The added "/" stops a mere name prefix from matching: pasting "a" into "ab" is allowed,
        // since "ab/" does not start with "a/", while "a" into "a/x" is refused.
        if (clip.isFolder && (into + "/").startsWith(from + "/")) {
            return;
        }
        if (cut) {
            // A cut row is pasted once; a copied row stays kept and can be pasted again.
            view.clipBookmark = null;
        }
        ThreadUtils.runInBackground(() -> {
            BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
            // The kept row's new full path, e.g. pasting folder "x" into "a/b" gives "a/b/x".
            String to = buildPath(into, clip.getTrimmedTitle());
            if (cut) {
                if (clip.isFolder) {
                    // Moving a folder first rewrites the paths of everything under it from "from"
                    // to "to", then moves the folder row itself.
                    dao.updateFolderPathPrefix(from, to);
                }
                clip.folderPath = into;
                dao.updateBookmark(clip);
            } else {
                dao.insertBookmark(copyOf(clip, into));
                if (clip.isFolder) {
                    // Every row whose path is the folder or lies under it is copied with the
                    // "from" prefix swapped for "to": with from "x" and to "a/x", a row in "x/y"
                    // goes into "a/x/y". The whole table is read to find them.
                    for (Bookmark inside : dao.getAllBookmarks()) {
                        if (inside.folderPath.equals(from) || inside.folderPath.startsWith(from + "/")) {
                            dao.insertBookmark(copyOf(inside, to + inside.folderPath.substring(from.length())));
                        }
                    }
                }
            }
            // The list reloads on the main thread once the writes are done.
            ThreadUtils.runOnMainThread(view::reloadBookmarks);
        });
    }

    /** Moves the contents of the kept folder into the target folder and drops the kept folder. */
    public static void mergeFolder(final AllAppsContainerView view, final Bookmark target) {
        final Bookmark clip = view.clipBookmark;
        if (clip == null || !clip.isFolder || target == null || !target.isFolder || DatabaseProvider.database == null) {
            return;
        }
        final String from = getFolderPath(clip);
        final String to = getFolderPath(target);
        // Merging a folder into itself or into one of its own sub folders is refused, by the same
        // "/" prefix test as pasting.
        if ((to + "/").startsWith(from + "/")) {
            return;
        }
        // The kept row is cleared before the background work, so one cut can be merged only once.
        view.clipBookmark = null;
        ThreadUtils.runInBackground(() -> {
            BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
            // The contents move under the target first; only then is the kept folder's own row
            // deleted.
            dao.updateFolderPathPrefix(from, to);
            dao.deleteFolder(clip.folderPath, clip.getTrimmedTitle(), from);
            ThreadUtils.runOnMainThread(view::reloadBookmarks);
        });
    }

    private static Bookmark copyOf(Bookmark source, String folderPath) {
        Bookmark copy = new Bookmark();
        copy.isFolder = source.isFolder;
        copy.title = source.title;
        copy.website = source.website;
        copy.icon = source.icon;
        copy.folderPath = folderPath;
        // A folder copy's summary is its new full path, as for folders made by import.
        copy.summary = source.isFolder ? buildPath(folderPath, source.getTrimmedTitle()) : source.summary;
        copy.refreshCreateTime();
        // The copy gets a new creation time and uses it for lastModified and sortIndex, so it
        // sorts as a new row.
        copy.lastModified = copy.createTimestamp;
        copy.sortIndex = copy.createTimestamp;
        return copy;
    }

    // ---- import ----

    private static final Pattern BOOKMARK_TOKEN = Pattern.compile(
            "<H3([^>]*)>(.*?)</H3>|<A\\s([^>]*)>(.*?)</A>|<DL|</DL", Pattern.CASE_INSENSITIVE);
    /**
     * HREF and ADD_DATE are searched only inside the attribute text of one matched tag.
     */
    private static final Pattern HREF = Pattern.compile("HREF=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ADD_DATE = Pattern.compile("ADD_DATE=\"(\\d+)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Reads a Netscape bookmark file (or a text file with one address a line) and hands each
     * folder not yet stored, then each bookmark, to the sink, with its folder path.
     */
    public static void parseBookmarks(AllAppsContainerView view, BufferedReader reader, Consumer<Bookmark> sink) throws IOException {
        // A database must exist here: it is used to skip folders that are already stored.
        BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        // The stack of folder names whose DL list is still open; joined, it is the path of each
        // token met.
        ArrayList<String> open = new ArrayList<>();
        // The name of the last H3 header, waiting for the DL that opens its contents.
        String pendingFolder = null;
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.indexOf('<') < 0 && (trimmed.startsWith("http://") || trimmed.startsWith("https://"))) {
                Bookmark bookmark = new Bookmark();
                bookmark.title = trimmed;
                bookmark.website = trimmed;
                sink.accept(bookmark);
                continue;
            }
            Matcher token = BOOKMARK_TOKEN.matcher(line);
            // One line may hold several tokens; they are handled in order, so a header and its DL
            // on the same line still nest correctly.
            while (token.find()) {
                String path = joinOpen(open);
                // Group 2 is a folder header's name and group 4 a link's text; a match with
                // neither is "<DL" or "</DL", told apart by length below ("<DL" has three
                // characters, "</DL" four).
                if (token.group(2) != null) {
                    pendingFolder = unescapeHtml(token.group(2)).trim();
                    // A folder already stored at the same path is not sent again, but its name
                    // still becomes pendingFolder so its contents nest under it.
                    if (!pendingFolder.isEmpty() && dao.findFolder(path, pendingFolder) == null) {
                        Bookmark folder = new Bookmark();
                        folder.isFolder = true;
                        folder.title = pendingFolder;
                        folder.folderPath = path;
                        folder.summary = buildPath(path, pendingFolder);
                        folder.createTimestamp = addDate(token.group(1));
                        sink.accept(folder);
                    }
                } else if (token.group(4) != null) {
                    Matcher href = HREF.matcher(token.group(3));
                    // A link with a missing or empty HREF is skipped.
                    if (href.find() && !href.group(1).isEmpty()) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.website = unescapeHtml(href.group(1));
                        String title = unescapeHtml(token.group(4)).trim();
                        // An empty title falls back to the address.
                        bookmark.title = title.isEmpty() ? bookmark.website : title;
                        bookmark.folderPath = path;
                        bookmark.createTimestamp = addDate(token.group(3));
                        sink.accept(bookmark);
                    }
                } else if (token.group().length() == 3) {
                    // A DL with no header before it pushes an empty name, which joinOpen drops, so
                    // its links stay at the parent path; each closing DL still pops one entry,
                    // keeping the stack balanced.
                    open.add(pendingFolder == null ? "" : pendingFolder);
                    pendingFolder = null;
                } else if (!open.isEmpty()) {
                    open.remove(open.size() - 1);
                }
            }
        }
    }

    private static String joinOpen(List<String> open) {
        // Joined, then normalized, so empty names vanish: ["", "a"] gives "a".
        return normalizeFolderPath(String.join("/", open));
    }

    private static long addDate(String attributes) {
        Matcher date = ADD_DATE.matcher(attributes);
        // ADD_DATE is in seconds: "5" becomes 5000, and a missing attribute gives 0. A digit
        // string too long for a long makes parseLong throw NumberFormatException.
        return date.find() ? Long.parseLong(date.group(1)) * 1000 : 0;
    }

    private static String unescapeHtml(String text) {
        // "&amp;" is undone last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Shows the import under way, with the title of the last bookmark stored (none at the start). */
    public static void updateImportProgress(AllAppsContainerView view, String title) {
        if (view.importProgressText != null) {
            view.importProgressText.setVisibility(VISIBLE);
            // A null title shows "…", the start of an import before any bookmark is stored.
            view.importProgressText.setText(title == null ? "…" : title);
        }
    }

    // ---- history ----

    /** Loads the newest HISTORY_LIMIT history rows in the background. */
    public void refreshHistory() {
        ThreadUtils.runInBackground(() -> {
            if (DatabaseProvider.database == null) {
                return;
            }
            final ArrayList<History> rows = new ArrayList<>();
            // try-with-resources closes the cursor even when getColumnIndexOrThrow throws on a
            // missing column.
            try (Cursor cursor = DatabaseProvider.database.query(
                    "SELECT * FROM history ORDER BY createTimestamp DESC LIMIT ?", new Object[]{HISTORY_LIMIT})) {
                while (cursor.moveToNext()) {
                    History history = new History();
                    history.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                    history.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    history.website = cursor.getString(cursor.getColumnIndexOrThrow("website"));
                    history.createTime = cursor.getString(cursor.getColumnIndexOrThrow("createTime"));
                    history.createTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("createTimestamp"));
                    rows.add(history);
                }
            }
            // The list is swapped and redrawn on the main thread in one step.
            ThreadUtils.runOnMainThread(() -> {
                historyItems.clear();
                historyItems.addAll(rows);
                historyAdapter.notifyDataSetChanged();
            });
        });
    }

    /** Asks, then deletes the history row and closes the tabs that show it (UpdateListTask 0). */
    public static void deleteHistory(AllAppsContainerView view, History history) {
        ConfirmPopupView popup = new ConfirmPopupView(view.context, 0);
        popup.setTitleContent(view.context.getString(R.string.delete),
                view.context.getString(R.string.confirm_delete, history.title), null);
        popup.confirmListener = () -> {
            // The row leaves the list, and the adapter is told of that one position, before the
            // store is updated; a row no longer shown is only passed on.
            int index = view.historyItems.indexOf(history);
            if (index >= 0) {
                view.historyItems.remove(index);
                view.historyAdapter.notifyItemRemoved(index);
            }
            ArrayList<History> rows = new ArrayList<>();
            rows.add(history);
            new UpdateListTask(view.activity, rows, 0).run();
        };
        popup.show();
    }

    // ---- downloads ----

    /** The downloads page's form: a file name and an address, started by AddDownloadClickListener. */
    public void showAddDownloadDialog() {
        View form = LayoutInflater.from(context).inflate(R.layout.add_download_pop_window, null);
        EditText nameInput = form.findViewById(R.id.file_name_edit);
        EditText urlInput = form.findViewById(R.id.dl_url_edit);
        // A new, empty Download is handed to the listener to fill from the two inputs.
        AddDownloadClickListener listener = new AddDownloadClickListener(this, nameInput, urlInput, new Download());
        form.findViewById(R.id.add_dl_button).setOnClickListener(listener);
        form.findViewById(R.id.cancel_dl_button).setOnClickListener(listener);
        PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(context);
        builder.setContentView(form);
        addDownloadDialog = builder.build();
        addDownloadDialog.show(this, 0);
    }

    /** Saves the row and starts its transfer, or opens it when it is already complete. */
    public static void startDownload(Download download) {
        // A row in state 1 whose file is gone falls through and is fetched again.
        if (download.state == 1 && FileUtils.isExistingFile(download.filePath)) {
            download.save();
            openDownload(download);
            return;
        }
        // The row is saved in state 3 before the transfer task starts on a background thread.
        download.state = 3;
        download.save();
        ThreadUtils.runInBackground(new AriaDownloadTask(download.filePath, download.fileName, download,
                download.downloadUrl, null, null));
    }

    /** Opens a finished download with the app for its type. */
    public static void openDownload(Download download) {
        // Rows in any state other than 1 only get a toast.
        if (download.state != 1) {
            ToastUtils.showResourceToast(R.string.download_not_complete_open_tip);
            return;
        }
        // A null path means the file could not be found.
        String path = FileUtils.locateDownloadedFile(Launcher.instance, download.filePath, download.fileName);
        if (path == null) {
            ToastUtils.showResourceToast(R.string.file_not_exist);
            return;
        }
        new OpenFileTask(path, 1).run();
    }

    /** Shows the file (a path or a content URI) with the given MIME type; a picture file in the app's image viewer. */
    public static void openFile(String path, String mimeType) {
        Activity host = Launcher.instance;
        // Only absolute paths go to ImageActivity; an image given as a content URI goes to the
        // system viewer below.
        if ("image/*".equals(mimeType) && path.startsWith("/")) {
            host.startActivity(new android.content.Intent(host, ImageActivity.class).putExtra("url", path));
            return;
        }
        try {
            // A plain path becomes a content URI through the app's FileProvider; the read grant
            // lets the receiving app open it, and NEW_TASK is set on the intent.
            android.net.Uri uri = path.startsWith("content://") ? android.net.Uri.parse(path)
                    : androidx.core.content.FileProvider.getUriForFile(host, "com.dahai.browser.FileProvider", new File(path));
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            host.startActivity(intent);
        } catch (android.content.ActivityNotFoundException | IllegalArgumentException e) {
            ToastUtils.showResourceToast(R.string.file_not_exist);
        }
    }

    /** Starts the row's URL again into a fresh task. */
    public static void redownload(AllAppsContainerView view, Download download) {
        // A fresh row is made from the old one's name, path, address and source, so the old row
        // stays as it was; the list is then reloaded.
        Download again = Download.create(download.fileName, download.filePath, download.downloadUrl, download.srcTitle, download.srcUrl);
        startDownload(again);
        ThreadUtils.runInBackground(new DownloadListLoader(view, false));
    }

    /** Removes the row, its Aria task and, with deleteFile, the file. */
    public static void deleteDownload(AllAppsContainerView view, Download download, boolean deleteFile) {
        // The row leaves both lists and the adapter is refreshed before the background deletes
        // run.
        view.downloadItems.remove(download);
        view.allDownloadItems.remove(download);
        if (view.downloadAdapter != null) {
            view.downloadAdapter.notifyDataSetChanged();
        }
        ThreadUtils.runInBackground(new DownloadDeleteTask(download));
        if (deleteFile) {
            // A file published to the shared Downloads collection goes by name too.
            ThreadUtils.runInBackground(() -> FileUtils.deleteDownloadsByName(view.context, download.fileName));
        }
        // With an Aria task id, the cancel call's flag says whether the file goes too; without
        // one, the file is deleted here directly when asked.
        if (download.taskId != null) {
            Aria.download(view.context).load(download.taskId).cancel(deleteFile);
        } else if (deleteFile && download.filePath != null) {
            new File(download.filePath).delete();
        }
    }

    public static long getFolderSize(File dir) {
        long size = 0;
        // listFiles gives null for a path that is not a readable directory, which counts as 0; sub
        // directories are summed recursively.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    public void initDownloadAdapter() {
        downloadAdapter = new DownloadAdapter(downloadItems);
        ((RecyclerView) pages[3]).setAdapter(downloadAdapter);
    }

    public boolean isSelected(Download download) {
        for (Download shown : downloadItems) {
            // Matched by id, since the row passed may be another object for the same download; a
            // shown row with no id never matches.
            if (shown.id != null && shown.id.equals(download.id)) {
                return shown.selected;
            }
        }
        return false;
    }

    /** Copies the task's state and progress into the row; saves it when asked. */
    public void updateDownloadItem(Download download, DownloadEntity entity, boolean save) {
        if (entity != null) {
            // A null entity leaves the row's fields as they were, and it is still saved when
            // asked.
            download.state = entity.getState();
            download.percent = entity.getPercent();
            download.currentProgress = entity.getCurrentProgress();
            download.fileSize = entity.getConvertFileSize();
            download.speed = entity.getConvertSpeed();
        }
        if (save) {
            download.save();
        }
    }

    /** Applies the task's state to its shown row. */
    public void updateDownloadEntity(DownloadEntity entity, boolean save) {
        for (int i = 0; i < downloadItems.size(); i++) {
            Download download = downloadItems.get(i);
            // Every shown row with that task id is updated and redrawn, not only the first.
            if (download.taskId != null && download.taskId == entity.getId()) {
                updateDownloadItem(download, entity, save);
                if (downloadAdapter != null) {
                    downloadAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    public void onDownloadsCleared() {
        // Posted to the main thread, so it may be called from a background callback.
        ThreadUtils.runOnMainThread(this::resetDownloadList);
    }

    public void resetDownloadList() {
        downloadItems.clear();
        allDownloadItems.clear();
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    // ---- panel ----

    public RecyclerView getActiveRecyclerView() {
        // Uses the pager's current item, not the currentPage field.
        View page = pages[pageController.getCurrentItem()];
        return page instanceof RecyclerView ? (RecyclerView) page : null;
    }

    public void resetScroll() {
        RecyclerView list = getActiveRecyclerView();
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    /** Back to the bookmark root and the top of the shown list, scrolling there when animate is set. */
    public void reset(boolean animate) {
        // The bookmarks reload only when a folder was open; at the root they are left as they are.
        if (!folderStack.isEmpty()) {
            folderStack.clear();
            currentFolder = null;
            reloadBookmarks();
        }
        RecyclerView list = getActiveRecyclerView();
        if (list != null) {
            if (animate) {
                list.smoothScrollToPosition(0);
            } else {
                list.scrollToPosition(0);
            }
        }
    }

    /** Confirm of the clear popup: clears the bookmarks (page 0) or the history (page 1). */
    public static final class ClearDataConfirmListener implements ConfirmListener {
        public final AllAppsContainerView container;

        public ClearDataConfirmListener(AllAppsContainerView container) {
            this.container = container;
        }

        /**
         * Tab 0 clears bookmarks and tab 1 clears history. Any other tab does nothing.
         */
        @Override
        public final void onConfirm() {
            if (container.currentPage != 0) {
                if (container.currentPage == 1) {
                    ((HistoryDaoImpl) DatabaseProvider.database.getHistoryDao()).deleteAll();
                    // The history branch deletes through the DAO's deleteAll and then reloads the
                    // list.
                    container.refreshHistory();
                }
            } else {
                // clear bookmarks
                BookmarkDaoImpl bookmarkDaoImpl = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
                // assertNotMainThread throws on the main thread, so the bookmark branch needs
                // onConfirm called from a background thread.
                bookmarkDaoImpl.__db.assertNotMainThread();
                // The DAO's shared prepared statement is acquired here and given back in the
                // finally block below.
                androidx.sqlite.db.SupportSQLiteStatement deleteAllStatement = bookmarkDaoImpl.__preparedStmtOfDeleteAll.acquire();
                bookmarkDaoImpl.__db.beginTransaction();
                // If the delete throws, the transaction is not marked successful, but it still
                // ends and the statement is still released.
                try {
                    deleteAllStatement.executeUpdateDelete();
                    bookmarkDaoImpl.__db.setTransactionSuccessful();
                } finally {
                    bookmarkDaoImpl.__db.endTransaction();
                    bookmarkDaoImpl.__preparedStmtOfDeleteAll.release(deleteAllStatement);
                }
                // The list is refreshed only after the delete has finished.
                container.reloadBookmarks();
            }
        }
    }

    // ---- rows ----

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView state;

        RowHolder(ViewGroup parent) {
            // Inflated with attachToRoot false, since RecyclerView attaches row views itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_item, parent, false));
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
            state = itemView.findViewById(R.id.item_state);
        }
    }

    /** Folders open in place, bookmarks open in the current tab; a long press shows the row menu. */
    static final class BookmarkAdapter extends RecyclerView.Adapter<RowHolder> {
        final AllAppsContainerView view;

        BookmarkAdapter(AllAppsContainerView view) {
            this.view = view;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(parent);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            final Bookmark bookmark = view.shownBookmarks.get(position);
            // Folders are marked with "▸" before the title and get no subtitle.
            holder.title.setText(bookmark.isFolder ? "▸ " + bookmark.getTrimmedTitle() : bookmark.getTrimmedTitle());
            holder.subtitle.setText(bookmark.isFolder ? "" : bookmark.website);
            // Either pin flag shows the same arrow.
            holder.state.setText(bookmark.isTop == 1 || bookmark.isFolderTop == 1 ? "↑" : "");
            // Listeners are set at each bind, since a recycled holder may show a folder after a
            // bookmark.
            holder.itemView.setOnClickListener(bookmark.isFolder ? v -> view.openFolder(bookmark) : new OpenUrlListener(bookmark));
            holder.itemView.setOnLongClickListener(v -> {
                view.selectedBookmark = bookmark;
                view.showBookmarkMenu(v, bookmark);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return view.shownBookmarks.size();
        }

        public static final class OpenUrlListener implements View.OnClickListener {
            public final Bookmark bookmark;

            public OpenUrlListener(Bookmark bookmark) {
                this.bookmark = bookmark;
            }

            /**
             * Opens the bookmark's URL through the static Launcher.instance, which must be set
             * when clicked.
             */
            @Override
            public final void onClick(View v) {
                Launcher.instance.loadUrl(bookmark.website);
            }
        }
    }

    public static final class OpenBookmarkListener implements View.OnClickListener {
        public final Bookmark bookmark;

        public OpenBookmarkListener(Bookmark bookmark) {
            this.bookmark = bookmark;
        }

        /**
         * Opens the bookmark's URL through Launcher.instance, which must already be set.
         */
        @Override
        public final void onClick(View v) {
            Launcher.instance.loadUrl(bookmark.website);
        }
    }

    void showBookmarkMenu(View anchor, Bookmark bookmark) {
        // Folders and bookmarks get different entries; each pin entry shows its unpin text when
        // that flag is 1, and BookmarkMenuListener gets the row with the choice.
        Integer[] items = bookmark.isFolder
                ? new Integer[]{R.string.bookmark_open_all_urls, R.string.edit, R.string.copy, R.string.bookmark_item_cut,
                        R.string.bookmark_folder_paste, R.string.bookmark_folder_merge,
                        bookmark.isTop == 1 ? R.string.bookmark_unpin_global : R.string.bookmark_pin_global, R.string.delete}
                : new Integer[]{R.string.detail, R.string.copy_website, R.string.share, R.string.edit, R.string.copy,
                        R.string.bookmark_item_cut, bookmark.isFolderTop == 1 ? R.string.bookmark_unpin_folder : R.string.bookmark_pin_folder,
                        bookmark.isTop == 1 ? R.string.bookmark_unpin_global : R.string.bookmark_pin_global, R.string.delete};
        app.popup.PopupInfo popupInfo = new app.popup.PopupInfo();
        popupInfo.hasShadowBg = false;
        popupInfo.targetView = anchor;
        AttachListPopupView popup = new AttachListPopupView(context, R.layout.list_popup_attach_impl, R.layout.list_popup_adapter_text);
        popup.items = items;
        // An empty icons array: the entries are text only.
        popup.icons = new int[]{};
        popup.selectListener = new BookmarkMenuListener(this, bookmark);
        popup.popupInfo = popupInfo;
        popup.show();
    }

    /** The menu of the open folder (ItemMenuListener acts on selectedBookmark); at the root only "new folder". */
    void showFolderMenu(View anchor) {
        // Set first, since ItemMenuListener acts on selectedBookmark; at the root it becomes null.
        selectedBookmark = currentFolder;
        Integer[] items = currentFolder == null ? new Integer[]{R.string.bookmark_folder_new}
                : new Integer[]{R.string.bookmark_open_all_urls, R.string.bookmark_folder_new, R.string.edit, R.string.detail,
                        R.string.copy, R.string.bookmark_item_cut, R.string.bookmark_folder_paste, R.string.bookmark_folder_merge,
                        currentFolder.isTop == 1 ? R.string.bookmark_unpin_global : R.string.bookmark_pin_global, R.string.delete};
        app.popup.PopupInfo popupInfo = new app.popup.PopupInfo();
        popupInfo.hasShadowBg = false;
        popupInfo.targetView = anchor;
        AttachListPopupView popup = new AttachListPopupView(context, R.layout.list_popup_attach_impl, R.layout.list_popup_adapter_text);
        popup.items = items;
        popup.icons = new int[]{};
        popup.selectListener = new ItemMenuListener(this);
        popup.popupInfo = popupInfo;
        popup.show();
    }

    /** A row opens its page; a long press asks to delete it. */
    static final class HistoryAdapter extends RecyclerView.Adapter<RowHolder> {
        final AllAppsContainerView view;
        final List<History> items;

        HistoryAdapter(AllAppsContainerView view) {
            this.view = view;
            // The adapter shares the container's list, so a refreshHistory swap shows after its
            // notify.
            this.items = view.historyItems;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(parent);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            History history = items.get(position);
            holder.title.setText(history.title);
            holder.subtitle.setText(history.website);
            holder.state.setText(history.createTime);
            holder.itemView.setOnClickListener(new OpenUrlListener(history));
            holder.itemView.setOnLongClickListener(v -> {
                deleteHistory(view, history);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class OpenUrlListener implements View.OnClickListener {
            public final History history;

            public OpenUrlListener(History history) {
                this.history = history;
            }

            /**
             * Opens the history entry's URL through Launcher.instance, which must already be set.
             */
            @Override
            public final void onClick(View v) {
                Launcher.instance.loadUrl(history.website);
            }
        }
    }

    /** A row taps open the file, the state text resumes / stops / asks, a long press shows the menu. */
    static final class DownloadAdapter extends RecyclerView.Adapter<RowHolder> {
        final List<Download> items;

        DownloadAdapter(List<Download> items) {
            this.items = items;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(parent);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Download download = items.get(position);
            holder.title.setText(download.fileName);
            // Rows in state 1 show their size; other rows show percent and speed, e.g. "42%
            // 1.2MB/s".
            holder.subtitle.setText(download.state == 1 ? download.fileSize : download.percent + "%  " + download.speed);
            // "✓" for state 1, "❚❚" for state 4, "▶" for every other state.
            holder.state.setText(download.state == 1 ? "✓" : download.state == 4 ? "❚❚" : "▶");
            // The click handlers come from the row itself, so each Download decides what its taps
            // do.
            holder.itemView.setOnClickListener(download.clickListener);
            holder.state.setOnClickListener(download.stateClickListener);
            holder.itemView.setOnLongClickListener(v -> {
                // A row with no menu listener still takes the long press, returning true, but
                // shows nothing.
                if (download.menuListener != null) {
                    download.menuListener.onClick(v);
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
