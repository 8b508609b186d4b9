/*
 * Binds a RecyclerView to the urls list it is given. Each row is inflated from se_sug_url_item,
 * its tv_text shows the element as text, and every row shares the one clickListener. The list is
 * kept by reference, so later changes reach the rows only once the adapter is notified.
 */
package suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dahai.browser.R;

import java.util.ArrayList;

/**
 * One row of text for each suggested URL (or word); every row reports its clicks to clickListener.
 */
public final class SearchSuggestAdapter extends RecyclerView.Adapter<SearchSuggestAdapter.SuggestViewHolder> {
    public final ArrayList urls;
    public View.OnClickListener clickListener;

    public SearchSuggestAdapter(ArrayList urls) {
        this.urls = urls;
    }

    @Override
    public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params apply.
        return new SuggestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.se_sug_url_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestViewHolder holder, int position) {
        // String.valueOf shows a null element as "null" instead of throwing.
        holder.textView.setText(String.valueOf(urls.get(position)));
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public static final class SuggestViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }
}
