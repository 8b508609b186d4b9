/*
 * Drives a search field. Each text edit cancels the search task, then either exits search mode or
 * restarts the search and enters search mode. Results arriving through onResult go straight to the
 * host. The clear button, the back key and Enter each end editing. The constructor registers this
 * object on the edit text and wires the button, so one instance serves all of them.
 */
package app.search2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.android.launcher3.ExtendedEditText;

import java.util.ArrayList;

import app.content.ContentItem;
import app.search.SearchCallback;
import app.search.SearchTask;

public final class SearchTextWatcher implements TextWatcher, SearchCallback<ContentItem>, ExtendedEditText.OnBackKeyListener, View.OnKeyListener {
    public ImageButton button;
    public ExtendedEditText editText;
    public SearchCallbacks host;
    public SearchTask<ContentItem> searchTask;
    public String text;

    /**
     * Registers itself as the text, back-key and key listener and wires the clear button.
     */
    public SearchTextWatcher(WidgetSearchTask searchTask, ExtendedEditText editText, ImageButton imageButton, SearchCallbacks searchCallbacks) {
        this.searchTask = searchTask;
        this.editText = editText;
        editText.addTextChangedListener(this);
        this.editText.setOnBackKeyListener(this);
        this.editText.setOnKeyListener(this);
        this.button = imageButton;
        // The clear button uses ClickAction code 0, which calls onComplete below.
        imageButton.setOnClickListener(new ClickAction(0, this));
        this.host = searchCallbacks;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String value = editable.toString();
        this.text = value;
        // Empty text cancels with interruption, so no late result repopulates the sheet. It also
        // hides the clear button.
        if (value.isEmpty()) {
            this.searchTask.cancel(true);
            this.host.exitSearchMode();
            this.button.setVisibility(View.GONE);
            return;
        }
        // A non-empty edit cancels without interruption. With WidgetSearchTask this removes
        // nothing, so runnables posted for earlier text still run, ahead of the one this start
        // posts.
        this.searchTask.cancel(false);
        this.host.enterSearchMode();
        this.searchTask.start(this.text, this);
        this.button.setVisibility(View.VISIBLE);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final boolean onBackKey() {
        // The back key only drops focus and hides the keyboard; the text and search mode stay.
        // Returning true consumes the key.
        this.editText.clearFocus();
        this.editText.hideKeyboard();
        return true;
    }

    @Override
    public final void onComplete() {
        // Setting empty text goes through afterTextChanged, which cancels the task, exits search
        // mode and hides the button.
        this.editText.setText("");
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter closes the field once, on release.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            this.editText.clearFocus();
            this.editText.hideKeyboard();
            return true;
        }
        // Any other key, and Enter on press, is left to default handling.
        return false;
    }

    @Override
    public final void onResult(ArrayList results, String query) {
        // The query argument is not used; the results are passed on to the host unchanged.
        this.host.onSearchResults(results);
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
