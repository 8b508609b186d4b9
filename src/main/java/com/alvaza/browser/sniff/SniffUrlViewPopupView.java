/*
 * Centered popup that shows one address, fixed at construction, under a title, with a copy button.
 * Tapping copy passes the address to ToastUtils.copyToClipboard and then dismisses the popup.
 */
package com.alvaza.browser.sniff;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.files.ToastUtils;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

public class SniffUrlViewPopupView extends CenterPopupView {

    public final String url;

    public SniffUrlViewPopupView(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        TextView titleView = this.findViewById(R.id.tv_title);
        TextView urlView = this.findViewById(R.id.tv_url);
        Button copyButton = this.findViewById(R.id.btn_copy);

        // The title comes from a string resource set here, not from the layout.
        titleView.setText(this.getContext().getString(R.string.sniff_view_address));
        urlView.setText(this.url);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Copying happens before dismiss, so the address reaches the clipboard even though
                // the popup closes in the same tap.
                ToastUtils.copyToClipboard(SniffUrlViewPopupView.this.url);
                SniffUrlViewPopupView.this.dismiss();
            }
        });
    }

    @Override
    public int getImplLayoutId() {

        return R.layout.popup_sniff_url_view;
    }
}
