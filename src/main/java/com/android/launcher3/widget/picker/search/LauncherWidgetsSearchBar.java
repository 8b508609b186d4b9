/*
 * Search bar of the widgets picker, made of an edit text and a cancel button that onFinishInflate
 * looks up. bindPopup wraps both views, a SearchTask over the popup's data and the caller's
 * callbacks in a SearchTextWatcher. start, reset and onDetachedFromWindow delegate to that
 * presenter. Inflation must finish before bindPopup, or the presenter receives null views.
 * bindPopup must run before those three methods, or they throw NullPointerException.
 */
package com.android.launcher3.widget.picker.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.popup.PopupDataSource;
import com.dahai.browser.R;

import app.search2.SearchCallbacks;
import app.search2.SearchHandler;
import widgetsearch.SearchTask;
import app.search2.SearchTextWatcher;

/**
 * Search bar of the widgets picker.
 */
public class LauncherWidgetsSearchBar extends LinearLayout
        implements SearchHandler {

    public SearchTextWatcher presenter;
    public ExtendedEditText searchEditText;
    public ImageButton cancelButton;

    public LauncherWidgetsSearchBar(Context context,
            AttributeSet attrs) {
        // Delegates with a defStyleAttr of 0, meaning no default style attribute.
        this(context, attrs, 0);
    }

    public LauncherWidgetsSearchBar(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void bindPopup(PopupDataSource popup, SearchCallbacks callbacks) {
        this.presenter = new SearchTextWatcher(new SearchTask(popup),
                this.searchEditText, this.cancelButton, callbacks);
    }

    @Override
    public final boolean isActive() {
        // The bar counts as active exactly while its edit text holds focus.
        return this.searchEditText.isFocused();
    }

    @Override
    public final void start() {
        // Clearing focus also makes isActive return false, and the keyboard is hidden along with
        // it.
        SearchTextWatcher presenter = this.presenter;
        presenter.editText.clearFocus();
        presenter.editText.hideKeyboard();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.presenter.searchTask.getClass();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.searchEditText = findViewById(R.id.widgets_search_bar_edit_text);
        this.cancelButton = findViewById(R.id.widgets_search_cancel_button);
    }

    @Override
    public final void reset() {
        // Reset is handled entirely by the presenter's onComplete.
        this.presenter.onComplete();
    }
}
