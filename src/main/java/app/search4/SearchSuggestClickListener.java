/*
 * Handles a click inside the URL suggestion popup. It finds the list row that holds the clicked
 * view, passes that row's text to the launcher as a suggestion, and then notifies the search box.
 */
package app.search4;

import android.view.View;

import androidx.activity.k_2;
import androidx.recyclerview.widget.RecyclerView;

import suggest.SearchSuggestAdapter;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.view.SearchSuggestUrlAttachPopupView;
import com.alvaza.browser.search.widget.SearchBoxLayout;

public final class SearchSuggestClickListener implements View.OnClickListener {
    public final SearchSuggestUrlAttachPopupView popupView;

    public SearchSuggestClickListener(SearchSuggestUrlAttachPopupView popupView) {
        this.popupView = popupView;
    }


    @Override
    public final void onClick(View view) {
        SearchBoxLayout searchBox;
        RecyclerView recyclerView = popupView.urlRecyclerView;
        // Returns null when the view is not inside a row of this list, and then no suggestion is
        // opened.
        View itemView = recyclerView.findContainingItemView(view);
        RecyclerView.ViewHolder viewHolder = null;
        if (itemView != null) {
            viewHolder = recyclerView.getChildViewHolder(itemView);
        }
        if (viewHolder != null && (viewHolder instanceof SearchSuggestAdapter.SuggestViewHolder)) {
            SearchSuggestAdapter.SuggestViewHolder suggestViewHolder =
                    (SearchSuggestAdapter.SuggestViewHolder)viewHolder;
            Launcher.instance.openSuggestion(suggestViewHolder.textView.getText().toString());
        }
        // Runs whether or not a suggestion was opened, so the search box reacts to every click.
        searchBox = popupView.searchBox;
        // The posted task runs after this handler returns, and so after onSuggestionClick below.
        searchBox.post(new k_2(14, searchBox));
        searchBox.onSuggestionClick();
    }
}
