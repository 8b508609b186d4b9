/*
 * Creates view holders for a RecyclerView and binds model values into them; releasing a recycled
 * holder is optional.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemBinder<T, V extends RecyclerView.ViewHolder> {
    void bindViewHolder(V holder, T model, int position);
    V createViewHolder(ViewGroup parent);

    default void onViewRecycled(V holder) {
    }
}
