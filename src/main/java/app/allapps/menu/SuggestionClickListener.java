/*
 * Writes the chosen folder name into the adapter's input and puts the cursor after its last
 * character. It then closes the suggestion list.
 */
package app.allapps.menu;

import android.view.View;

/**
 * Puts the clicked folder suggestion into the input field.
 */
public final class SuggestionClickListener implements View.OnClickListener {

    public final FolderSuggestionAdapter adapter;
    public final String text;

    public SuggestionClickListener(FolderSuggestionAdapter adapter, String text) {
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        adapter.input.setText(text);
        adapter.input.setSelection(text.length());
        adapter.container.dismissFolderSuggestions();
    }
}
