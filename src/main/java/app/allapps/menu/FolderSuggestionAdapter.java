/*
 * Binds each folder-name string in the suggestion list to a row. Each row shows a folder icon when
 * its layout has one. Each row gets a SuggestionClickListener that writes the name into input and
 * closes the suggestions.
 */
package app.allapps.menu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import java.util.ArrayList;

import s6.ItemViewHolder;
import s6.ListAdapter;

/**
 * Adapter listing folder suggestions for the folder input field.
 */
public final class FolderSuggestionAdapter extends ListAdapter {

    public final AllAppsContainerView container;
    public final EditText input;

    public FolderSuggestionAdapter(AllAppsContainerView container, ArrayList data, EditText input) {
        super(R.layout.bookmark_list_popup_adapter_text, data);
        this.container = container;
        this.input = input;
    }

    @Override
    public void onBind(ItemViewHolder holder, Object item, int pos) {
        // Items must be Strings, or the cast throws.
        String text = (String) item;
        holder.setText(text);
        // findViewOrNull allows layouts without the image. The icon is made visible only when the
        // view exists.
        ImageView image = (ImageView) holder.findViewOrNull(R.id.iv_image);
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            image.setBackgroundResource(R.drawable.folder);
        }
        holder.itemView.setOnClickListener(new SuggestionClickListener(this, text));
    }
}
