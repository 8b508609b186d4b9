/*
 * Drives the page menu of the started app to the bookmark form in its three modes and checks what
 * each button stores. pageMenu opens the attach popup from moreButton and finds the requested item
 * by its string id in attachPopup.items. It scrolls so the row is laid out, clicks it, and returns
 * the content view of addBookmarkPopup; each mode hides different buttons in that view. The saved
 * bookmark is read back through BookmarkDaoImpl. The home shortcut is seen through getEmptyCell,
 * and the phone shortcut through ShortcutManager's pinned list.
 */
package app.launcher.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BookmarkFormClickListenerTest {
    @Rule
    public final AppStart app = new AppStart();

    /**
     * The page every test loads; the forms should prefill and store this address.
     */
    static final String URL = "https://a.example/";

    /** Picks an item of the page menu (btn_more); returns the bookmark form it opens. */
    public static View pageMenu(Launcher launcher, int item) {
        launcher.moreButton.performClick();
        // Idling up to a second lets the attach popup show and lay out its list before the lookup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = launcher.attachPopup.findViewById(R.id.recyclerView);
        int position = Arrays.asList(launcher.attachPopup.items).indexOf(item);
        // The row may be off screen; scrolling and idling lays it out so
        // findViewHolderForAdapterPosition does not return null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Each item used here must open the bookmark popup; if it is not showing, the click did
        // something else.
        assertTrue(launcher.addBookmarkPopup.window.isShowing());
        return launcher.addBookmarkPopup.contentView;
    }

    static Launcher startOnPage(AppStart app) {
        Launcher launcher = app.start();
        // loadUrl makes URL the current page, which the form prefills.
        launcher.loadUrl(URL);
        return launcher;
    }

    /** Page menu, add to bookmarks: the form saves the page as edited, in the folder given; copy takes the URL. */
    @Test
    public void favouritesFormSavesTheBookmarkAsEditedInTheFolderGiven() throws Exception {
        Launcher launcher = startOnPage(app);
        View form = pageMenu(launcher, R.string.add_to_favorite_tip);
        assertEquals(URL, ((EditText) form.findViewById(R.id.website_edit)).getText().toString());
        // The favourites form hides the home-screen button.
        assertEquals(View.GONE, form.findViewById(R.id.add_home_quick_button).getVisibility());

        ((EditText) form.findViewById(R.id.title_edit)).setText(" Page A ");
        ((EditText) form.findViewById(R.id.folder_edit)).setText("News/Tech");
        // Saving closes the popup; the title typed with spaces around it should be stored trimmed
        // as "Page A".
        form.findViewById(R.id.add_bookmark_button).performClick();
        assertFalse(launcher.addBookmarkPopup.window.isShowing());
        BookmarkDaoImpl dao = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        // The write finishes later, so the folder is polled up to 100 times at 20 ms, about 2 s.
        for (int i = 0; i < 100 && dao.countFiles("News/Tech") == 0; i++) {
            Thread.sleep(20);
        }
        // The News/Tech folder must hold exactly one bookmark, with the trimmed title and the page
        // URL.
        List<Bookmark> saved = dao.getFiles(20, 0, "News/Tech");
        assertEquals(1, saved.size());
        assertEquals("Page A", saved.get(0).title);
        assertEquals(URL, saved.get(0).website);

        // Opened again because the save closed the form.
        form = pageMenu(launcher, R.string.add_to_favorite_tip);
        form.findViewById(R.id.copy_url_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Page menu, add to home screen / to phone desktop: each form adds its shortcut to the page. */
    @Test
    public void homeAndPhoneDesktopFormsAddTheirShortcut() throws Exception {
        Launcher launcher = startOnPage(app);
        View form = pageMenu(launcher, R.string.add_to_home_tip);
        // The home-screen form hides the favourites save button.
        assertEquals(View.GONE, form.findViewById(R.id.add_bookmark_button).getVisibility());
        // the shortcut takes the home screen's next free cell
        Integer cell = launcher.getEmptyCell();
        form.findViewById(R.id.add_home_quick_button).performClick();
        // The empty cell changed after the add, so the cell it offered before is now taken.
        assertNotEquals(cell, launcher.getEmptyCell());

        form = pageMenu(launcher, R.string.add_to_phone_desktop_tip);
        assertEquals(View.GONE, form.findViewById(R.id.add_home_quick_button).getVisibility());
        form.findViewById(R.id.add_to_phone_desktop_button).performClick();
        // Exactly one pinned shortcut means one pin request was made.
        List<ShortcutInfo> pinned = launcher.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(URL, pinned.get(0).getIntent().getDataString());
        // The intent carries the page URL as data and targets Launcher, so the shortcut opens the
        // page in this app.
        assertEquals(Launcher.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }
}
