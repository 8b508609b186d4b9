/*
 * Answers every tap on its view with a throttled toast that shows the screen-add tip string.
 */
package com.alvaza.browser.screen;

import android.view.View;

import com.dahai.browser.R;

import app.files.ToastUtils;

public final class AddButtonClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        ToastUtils.showThrottledResourceToast(R.string.screen_add_tip);
    }
}
