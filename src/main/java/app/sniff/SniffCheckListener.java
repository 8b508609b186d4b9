/*
 * Keeps a popup's set of selected URLs in step with one checkbox: checking adds the item's URL and
 * unchecking removes it.
 */
package app.sniff;

import android.view.View;
import android.widget.CheckBox;

import com.alvaza.browser.sniff.SniffMultiSelectPopup.SniffPopupHolder;

public final class SniffCheckListener implements View.OnClickListener {
    public final SniffPopupHolder holder;
    public final CheckBox checkBox;
    public final SniffResource item;

    public SniffCheckListener(SniffPopupHolder holder, CheckBox checkBox, SniffResource item) {
        this.holder = holder;
        this.checkBox = checkBox;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        SniffPopupHolder holder = this.holder;
        CheckBox checkBox = this.checkBox;
        SniffResource item = this.item;
        if (checkBox.isChecked()) {
            holder.popup.selectedKeys.add(item.url);
        } else {
            holder.popup.selectedKeys.remove(item.url);
        }
        // Runs after either change, so the buttons reflect the new selection.
        holder.popup.updateButtons();
    }
}
