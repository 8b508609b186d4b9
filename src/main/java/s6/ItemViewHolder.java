package s6;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dahai.browser.R;

/**
 * Row holder of ListAdapter; it remembers the views it has looked up.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's view with this id, or null when the row has none. */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    /** Same as findView; for views that some row layouts leave out. */
    public <V extends View> V findViewOrNull(int id) {
        return findView(id);
    }

    /** Sets the text of the row's tv_text. */
    public void setText(CharSequence text) {
        ((TextView) findView(R.id.tv_text)).setText(text);
    }
}
