/*
 * Shows the user page inside its own screen. It inflates activity_user and wires the exit image to
 * finish the activity. When a Launcher instance exists, it embeds a non-closable FaviconTarget
 * view in the container and loads NetworkUtils.userPageUrl into it.
 */
package com.alvaza.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.activity.DownloadActivity;
import app.files.NetworkUtils;
import app.history.FaviconTarget;
import search.LoadRequest;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

public class UserActivity extends DownloadActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ViewGroup userViewContainer = (LinearLayout) findViewById(R.id.user_view_container);
        ImageView exitImageButton = (ImageView) findViewById(R.id.exit_image_button);
        exitImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String email = NetworkUtils.userPageUrl;
        // Without a Launcher instance the activity stays open showing only the layout and its exit
        // button.
        if (Launcher.instance == null) return;
        FaviconTarget viewTarget = new FaviconTarget(Launcher.instance, false);
        // Embedded and non-closable are set before the view is added, so it does not behave as a
        // standalone page.
        viewTarget.embedded = true;
        viewTarget.closable = false;
        userViewContainer.addView(viewTarget.getViewI());
        LoadRequest loadRequest = LoadRequest.create(email, null);
        viewTarget.loadRequest(loadRequest);
        viewTarget.show();
        viewTarget.setVisibility(View.VISIBLE);
    }

}
