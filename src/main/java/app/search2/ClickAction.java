/*
 * Shared click listener whose action code decides both what a click does and the type the untyped
 * target is cast to. Depending on the code, a click dismisses a popup, runs a confirm action and
 * dismisses, empties the search field, or opens the Live2d activity. Pairing a code with the wrong
 * target type throws ClassCastException on click.
 */
package app.search2;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.common.icon.IconPopupView;
import com.alvaza.browser.common.popup.CustomAttachPopup;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.core.BottomPopupView;
import com.alvaza.browser.common.view.SnackBarPopup;
import com.alvaza.browser.live2d.Live2dMainActivity;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;

public final class ClickAction implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickAction(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Actions 0, 1, 3, 4 and 6 are handled by case; any other value treats the target as a
        // SniffMultiSelectPopup.
        switch (this.action) {
            case 0:
                ((SearchTextWatcher) this.target).onComplete();
                return;
            case 1:
                BasePopupView iconPopupView = (IconPopupView) this.target;
                int style = IconPopupView.DEFAULT_STYLE;
                // Code 1 only dismisses the icon popup.
                iconPopupView.dismiss();
                return;
            case 3:
                CustomAttachPopup customAttachPopup = (CustomAttachPopup) this.target;
                // The action runs before the dismiss, so it executes while the popup is still
                // showing. If run throws, the dismiss is skipped.
                customAttachPopup.confirmAction.run();
                customAttachPopup.dismiss();
                return;
            case 4:
                BasePopupView snackBarPopup = (SnackBarPopup) this.target;
                int contentOffset = SnackBarPopup.CONTENT_OFFSET_DEFAULT;
                snackBarPopup.getClass();
                // Code 4 only dismisses the snack bar popup.
                snackBarPopup.dismiss();
                return;
            case 6:
                SearchBoxLayout searchBoxLayout = (SearchBoxLayout) this.target;
                int defaultValue = SearchBoxLayout.defaultValue;
                searchBoxLayout.getClass();
                // Code 6 opens Live2dMainActivity using the search box's own context.
                Intent intent = new Intent(searchBoxLayout.getContext(), Live2dMainActivity.class);
                searchBoxLayout.getContext().startActivity(intent);
                return;
            default:
                BottomPopupView sniffPopup = (SniffMultiSelectPopup) this.target;
                String[] tabs = SniffMultiSelectPopup.TABS;
                // Dismisses the sniff multi-select popup.
                sniffPopup.dismiss();
                return;
        }
    }
}
