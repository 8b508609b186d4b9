/*
 * Click handler that opens a bookmark editing popup for the tab at the captured position,
 * prefilled with its title and URL. The popup is built through PopupWindowHolder, anchored on the
 * root of the adapter's view, and kept on the Launcher as addBookmarkPopup.
 */
package app.tabs.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.files.NetworkUtils;
import app.files.ViewUtils;
import app.history.BrowserView;
import app.popup.style.PopupWindowHolder;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

public final class EditBookmarkClickListener implements View.OnClickListener {
    public final TabListAdapter adapter;
    public final int position;

    public EditBookmarkClickListener(TabListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Launcher launcher = Launcher.instance;
        BrowserView tab = Launcher.getTab(position, true);
        String title = tab.getTitle();
        String url = tab.getUrl();
        // Blank pages get no editor; the adapter also hides this button for them.
        if (NetworkUtils.isAboutBlank(url, false)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(launcher);
        // Inflated without a parent, since the view becomes popup content.
        View contentView = inflater.inflate(R.layout.edit_bookmark_pop_window, null);
        launcher.bindBookmarkEditor(contentView, title, url, false);
        EditText titleEdit = contentView.findViewById(R.id.title_edit);
        titleEdit.setText(title);
        EditText urlEdit = contentView.findViewById(R.id.website_edit);
        urlEdit.setText(url);
        PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(launcher);
        builder.setContentView(contentView);
        PopupWindowHolder popup = builder.build();
        View anchor = adapter.rootView.getRootView();
        int px = ViewUtils.dpToPx(Launcher.popupMarginDp);
        // The margin is converted from Launcher.popupMarginDp into pixels and passed to show along
        // with the anchor.
        popup.show(anchor, px);
        launcher.addBookmarkPopup = popup;
    }
}
