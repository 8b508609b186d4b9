/*
 * Acts on the popup entry chosen for one bookmark or folder, dispatching on the entry's string
 * resource id rather than its position. Most entries call static helpers on the container
 * directly. Opening all URLs and deleting a folder move work to a background thread. A folder
 * delete goes through a count-and-confirm chain that starts with BookmarkStatsRunnable.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.files.ToastUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.popup.anim.SelectListener;

/**
 * Explicit listener for bookmark item popup menu.
 */
public final class BookmarkMenuListener implements SelectListener {

    public final AllAppsContainerView container;
    public final Bookmark bookmark;

    public BookmarkMenuListener(AllAppsContainerView container, Bookmark bookmark) {
        this.container = container;
        this.bookmark = bookmark;
    }

    /**
     * position is unused. An id that matches no branch does nothing.
     */
    @Override
    public void onSelect(int position, int stringResId) {
        if (stringResId == R.string.detail) {
            AllAppsContainerView.showDetail(container, bookmark);
        } else if (stringResId == R.string.copy_website) {
            ToastUtils.copyToClipboard(bookmark.website);
        } else if (stringResId == R.string.share) {
            // Share uses the trimmed title and falls back to the URL when the title is empty, so
            // an untitled bookmark still gets a subject.
            String shareTitle = bookmark.getTrimmedTitle();
            if (StringUtils.isEmpty(shareTitle)) shareTitle = bookmark.website;
            Launcher.shareText(bookmark.website, shareTitle);
        } else if (stringResId == R.string.edit) {
            // Folders and plain bookmarks have separate edit paths.
            if (bookmark.isFolder) {
                container.editFolder(bookmark);
            } else {
                AllAppsContainerView.editBookmark(container, bookmark);
            }
        } else if (stringResId == R.string.bookmark_pin_folder) {
            // The third argument of setPinned chooses global pinning over pinning inside the
            // folder. The fourth pins (true) or unpins (false).
            AllAppsContainerView.setPinned(bookmark, container, false, true);
        } else if (stringResId == R.string.bookmark_unpin_folder) {
            AllAppsContainerView.setPinned(bookmark, container, false, false);
        } else if (stringResId == R.string.bookmark_pin_global) {
            AllAppsContainerView.setPinned(bookmark, container, true, true);
        } else if (stringResId == R.string.bookmark_unpin_global) {
            AllAppsContainerView.setPinned(bookmark, container, true, false);
        } else if (stringResId == R.string.bookmark_open_parent_folder) {
            AllAppsContainerView.openFolder(container, bookmark.folderPath);
        } else if (stringResId == R.string.copy) {
            if (bookmark.isFolder) {
                AllAppsContainerView.copyFolder(container, bookmark, false);
            } else {
                AllAppsContainerView.copyBookmark(container, bookmark, false);
            }
        } else if (stringResId == R.string.bookmark_item_cut) {
            if (bookmark.isFolder) {
                AllAppsContainerView.copyFolder(container, bookmark, true);
            } else {
                AllAppsContainerView.copyBookmark(container, bookmark, true);
            }
        } else if (stringResId == R.string.bookmark_folder_paste) {
            AllAppsContainerView.pasteIntoFolder(container, bookmark);
        } else if (stringResId == R.string.bookmark_open_all_urls) {
            // The folder's full path is resolved first. An empty path ends the action before any
            // background work starts.
            String folderPath = AllAppsContainerView.getFolderPath(bookmark);
            if (StringUtils.isEmpty(folderPath)) return;
            final String title = bookmark.getTrimmedTitle();
            ThreadUtils.runInBackground(new OpenAllUrlsTask(container, folderPath, title));
        } else if (stringResId == R.string.bookmark_folder_merge) {
            AllAppsContainerView.mergeFolder(container, bookmark);
        } else if (stringResId == R.string.delete) {
            // A null bookmark ends the action. Folders are counted and confirmed in the background
            // with deleteFiles false. Plain bookmarks go straight to deleteBookmark.
            if (bookmark == null) return;
            if (bookmark.isFolder) {
                ThreadUtils.runInBackground(new BookmarkStatsRunnable(container, bookmark, false));
            } else {
                AllAppsContainerView.deleteBookmark(container, bookmark);
            }
        }
    }
}
