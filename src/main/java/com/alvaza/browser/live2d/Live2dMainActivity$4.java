package com.alvaza.browser.live2d;

import tasks.BackgroundTaskRunner;

import android.content.Context;
import android.widget.Toast;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.dahai.browser.R;

import java.util.List;

import callbacks.ConfirmCallback;

class Live2dMainActivity$4 implements ConfirmCallback {
    public final Live2dMainActivity mainActivity;
    public final ConfirmPopupView popup;

    public Live2dMainActivity$4(Live2dMainActivity mainActivity, ConfirmPopupView popup) {
        this.mainActivity = mainActivity;
        this.popup = popup;
    }

    @Override
    public void onConfirm() {
        String input = popup.getInputText();
        if (input == null) {
            return;
        }
        String url = input.trim();
        if (url.isEmpty()) {
            return;
        }

        Context context = mainActivity;
        Toast.makeText(context, context.getString(R.string.bookmark_importing), Toast.LENGTH_SHORT).show();
        // The guessed name is shown before the import starts and is hidden in finally, so it
        // clears on both success and failure.
        mainActivity.showImportingModelName(mainActivity.guessDirNameFromUrl(url));
        BackgroundTaskRunner.execute(() -> {
            try {
                List imported = mainActivity.importFromUrl(url);
                mainActivity.postImportSuccess(imported);
            } catch (Exception e) {
                mainActivity.postImportFailure(e);
            } finally {
                mainActivity.hideImportingModelName();
            }
        });
    }
}
