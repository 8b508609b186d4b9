/*
 * Click handler for items in the launcher's suggestion list. It copies the clicked suggestion's
 * text into the search field, then fires the search button.
 */
package app.launcher.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.launcher3.Launcher;
import suggest.SearchSuggestAdapter;

public final class RecyclerTagClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public RecyclerTagClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        RecyclerView recycler = launcher.suggestList;
        // findContainingItemView walks up from v to the list's direct child and returns null if v
        // is not inside the list. Such clicks, and holders of any other type, are ignored.
        View child = recycler.findContainingItemView(v);
        RecyclerView.ViewHolder holder = child == null ? null : recycler.getChildViewHolder(child);
        if (holder == null) return;
        if (!(holder instanceof SearchSuggestAdapter.SuggestViewHolder)) return;
        SearchSuggestAdapter.SuggestViewHolder suggestHolder = (SearchSuggestAdapter.SuggestViewHolder) holder;
        launcher.searchText.setText(suggestHolder.textView.getText());
        // Runs the search button's click handler in code, after the text is already in place.
        Launcher.searchButton.callOnClick();
    }
}
