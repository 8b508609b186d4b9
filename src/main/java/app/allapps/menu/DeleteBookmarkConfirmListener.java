package app.allapps.menu;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkInsertTask;
import app.files.ToastUtils;
import app.files.ThreadUtils;
import app.popup.anim.ConfirmListener;

/**
 * Removes a bookmark once the user confirms the deletion.
 */
public final class DeleteBookmarkConfirmListener implements ConfirmListener {

    public final AllAppsContainerView container;
    public final Bookmark bookmark;

    public DeleteBookmarkConfirmListener(AllAppsContainerView container, Bookmark bookmark) {
        this.container = container;
        this.bookmark = bookmark;
    }

    @Override
    public void onConfirm() {
        // A null bookmark skips all list work, but the success toast below is still shown.
        final Bookmark item = bookmark;
        if (item != null) {
            ThreadUtils.runInBackground(new BookmarkInsertTask(item));
            // The index is taken before removal, and it is the position in shownBookmarks. If the
            // item is not found (-1), the whole adapter is refreshed instead.
            int index = container.shownBookmarks.indexOf(item);
            container.shownBookmarks.remove(item);
            container.pageBookmarks.remove(item);
            container.folders.remove(item);
            container.updateListState();
            RecyclerView.Adapter adapter = container.bookmarkAdapter;
            if (adapter != null) {
                if (index >= 0) adapter.notifyItemRemoved(index);
                else adapter.notifyDataSetChanged();
            }
        }
        ToastUtils.showToast(container.activity.getString(R.string.delete_success));
    }
}
