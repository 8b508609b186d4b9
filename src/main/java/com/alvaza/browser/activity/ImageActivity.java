/*
 * Shows one image full-screen in a zoomable photo view, taking its location from the intent's
 * "url" extra. onCreate wires the exit button to close the screen, then chooses a loader: an
 * existing absolute file path goes to LocalImageTask, an HTTP URL to ImageLoadTask, each given the
 * photo view as target. Any other value leaves the view empty.
 */
package com.alvaza.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvaza.browser.common.photo.PhotoView;
import com.dahai.browser.R;

import java.io.File;

import image.ImageLoadTask;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.NetworkUtils;

import app.activity.BaseActivity;

import t1.LocalImageTask;

/**
 * 图片浏览页面
 */
public class ImageActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        ImageView exitButton = findViewById(R.id.exit_image_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        PhotoView photoView = findViewById(R.id.photo_view);
        photoView.zoomable = true;
        String url = getIntent().getStringExtra("url");
        if (!StringUtils.isNotEmpty(url) || StringUtils.isBlank(url)) {
            return;
        }

        // Local paths are loaded from disk, remote URLs are downloaded
        Runnable runnable;
        // A leading "/" is taken as an absolute file path, and a missing file leaves the view
        // blank.
        if (url.startsWith("/")) {
            File imageFile = new File(url);
            if (!imageFile.exists())
                return;
            runnable = new LocalImageTask(imageFile, null, url, photoView, 1);
        } else if (NetworkUtils.isHttpUrl(url)) {
            runnable = new ImageLoadTask(url, 8, photoView);
        } else {
            return;
        }

        // The chosen task runs on a background thread, so disk or network I/O does not block
        // onCreate.
        ThreadUtils.runInBackground(runnable);
    }

}
