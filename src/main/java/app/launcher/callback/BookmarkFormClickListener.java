package app.launcher.callback;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkSaveTask;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.ToastUtils;
import search.LoadRequest;
import util.EditTextUtils;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

/**
 * The buttons of the bookmark form (edit_bookmark_pop_window) opened from the page menu or the
 * tab list: each acts on the title and URL as edited, then the form closes.
 */
public final class BookmarkFormClickListener implements View.OnClickListener {
    public final Launcher launcher;
    public final View form;

    public BookmarkFormClickListener(Launcher launcher, View form) {
        this.launcher = launcher;
        this.form = form;
    }

    @Override
    public final void onClick(View view) {
        String title = EditTextUtils.textOf((EditText) form.findViewById(R.id.title_edit));
        String url = EditTextUtils.textOf((EditText) form.findViewById(R.id.website_edit));
        // With an empty title or URL every button only closes the form.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(url)) {
            launcher.addBookmarkPopup.dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.copy_url_button:
                ToastUtils.copyToClipboard(url);
                break;
            case R.id.add_bookmark_button: {
                // A new bookmark (no id yet), in the folder given, if any
                Bookmark bookmark = new Bookmark();
                bookmark.title = title.trim();
                bookmark.website = url;
                bookmark.folderPath = AllAppsContainerView.normalizeFolderPath(
                        EditTextUtils.textOf((EditText) form.findViewById(R.id.folder_edit)));
                ThreadUtils.runInBackground(new BookmarkSaveTask(bookmark, bookmark));
                ToastUtils.showResourceToast(R.string.bookmark_save_tip);
                break;
            }
            case R.id.add_home_quick_button:
                launcher.addShortcut(null, title, LoadRequest.create(url, null), null, true);
                ToastUtils.showResourceToast(R.string.bookmark_add_home_tip);
                break;
            case R.id.add_to_phone_desktop_button: {
                // The phone's launcher pins a shortcut that opens the page here in a new tab.
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url), launcher, Launcher.class);
                ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(launcher, url)
                        .setShortLabel(title).setIcon(IconCompat.createWithBitmap(Launcher.defaultIcon))
                        .setIntent(open).build();
                ShortcutManagerCompat.requestPinShortcut(launcher, shortcut, null);
                break;
            }
            default:
                break;
        }
        launcher.addBookmarkPopup.dismiss();
    }
}
