/*
 * Centred dialog with name, URL and remark fields for adding or editing a search engine. onCreate
 * binds the views, fills them from the given engine if there is one, and sends both buttons to
 * onClick, which calls the registered cancel or confirm listener. In this code the confirm
 * listener calls trySave, which copies the fields into the engine, creating one when none was
 * given, and runs the caller's update callback only when both name and URL are non-empty. The
 * theme methods recolour the title and buttons, so they need onCreate to have found those views
 * first.
 */
package com.alvaza.browser.search.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

import display.DensityUtils;
import util.EditTextUtils;
import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;
import app.search3.SearchEngine;
import app.popup.style.PopupConfig;
import app.files.StringUtils;

public class SEConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    /**
     * Engine being edited; null when the dialog adds a new one, in which case trySave replaces it
     * with a fresh instance.
     */
    public SearchEngine engine;
    public EditText urlEdit, nameEdit, remarkEdit;
    public TextView titleView;
    public Button cancelButton, confirmButton;

    public ConfirmListener confirmListener;
    public CancelListener cancelListener;


    public SEConfirmPopupView(@NonNull Context context, SearchEngine engine) {
        super(context);
        this.engine = engine;
        // engine is assigned before the content is added, and onCreate later reads it to fill the
        // fields.
        addInnerContent();
    }

    @Override
    public final void applyDarkTheme() {
        super.applyDarkTheme();
        titleView.setTextColor(getResources().getColor(R.color._xpopup_white_color));
        cancelButton.setTextColor(getResources().getColor(R.color._xpopup_white_color));
        confirmButton.setTextColor(getResources().getColor(R.color._xpopup_white_color));
    }

    @Override
    public final void applyLightTheme() {
        super.applyLightTheme();
        titleView.setTextColor(getResources().getColor(R.color._xpopup_content_color));
        cancelButton.setTextColor(Color.parseColor("#666666"));
        confirmButton.setTextColor(PopupConfig.popupBackgroundColor);
    }

    @Override
    public int getImplLayoutId() {
        // A bindLayoutId of 0 means no custom layout was bound, so the default engine-editing
        // layout is used.
        return bindLayoutId == 0 ? R.layout.edit_se_pop_window : bindLayoutId;
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.tv_title);
    }

    public TextView getCancelTextView() {
        return (TextView) findViewById(R.id.tv_cancel);
    }

    public TextView getConfirmTextView() {
        return (TextView) findViewById(R.id.tv_confirm);
    }


    @Override
    public int getMaxHeight() {
        if(popupInfo==null)return 0;
        // Without popupInfo the height cap is 0; a maxHeight of 0 means 80% of the screen height,
        // e.g. a 2000 px screen gives 1600, and any other value is used unchanged.
        return popupInfo.maxHeight==0 ? (int) (DensityUtils.getScreenHeight(getContext())*0.8):popupInfo.maxHeight;
    }

    /**
     * 如果返回true，则关闭弹窗
     */
    public final boolean trySave(Runnable updater) {
        // Reads the current text of each field; the remark may be empty and is stored as read.
        String title = EditTextUtils.getText(nameEdit);
        String url  = EditTextUtils.getText(urlEdit);
        // Returns false and leaves the engine untouched when name or URL is empty, so the caller
        // can keep the dialog open.
        if(StringUtils.isEmpty(title) || StringUtils.isEmpty(url))return false;
        // Add mode: the new engine stays in the engine field, where the update callback reads it.
        if(engine==null){
            engine = new SearchEngine();
        }
        engine.title = title;
        engine.url = url;
        engine.remark = EditTextUtils.getText(remarkEdit);
        SearchEngine.getIcon(url);
        // The callback runs only after the fields are copied, so it sees the updated engine.
        updater.run();
        return true;
    }

    @Override
    public final void onClick(View v) {
        // Cancel always closes after notifying; confirm closes here only when
        // popupInfo.autoDismiss is set, so otherwise the confirm listener decides whether to
        // close.
        if (v == cancelButton) {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        } else if (v == confirmButton) {
            if (confirmListener != null) confirmListener.onConfirm();
            if(popupInfo.autoDismiss)dismiss();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelButton = (Button) findViewById(R.id.tv_cancel);
        confirmButton = (Button) findViewById(R.id.tv_confirm);
        urlEdit = findViewById(R.id.sesite_edit);
        nameEdit = findViewById(R.id.title_edit);
        remarkEdit = findViewById(R.id.se_remark);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // When editing, the fields start with the existing values; for a new engine they stay as
        // the layout defines them.
        if (engine != null) {
            nameEdit.setText(engine.title);
            urlEdit.setText(engine.url);
            remarkEdit.setText(engine.remark);
        }
        // Applied last because the theme methods recolour titleView and the buttons found above.
        applyTheme();
    }
}
