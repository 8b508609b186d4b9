/*
 * Reverse image search from the crop screen. A click crops the picture and hands this listener to
 * the crop view as the callback. onUriReceived then gets the crop's Uri, collects the url
 * templates of the engines that ItemMatcher(4) keeps, and uploads the crop on a background thread.
 * The outcome goes back to the UI through BaseActivity.post: a toast on failure, or one tab per
 * template.
 */
package listeners;

import android.net.Uri;
import android.view.View;

import androidx.activity.k_2;

import app.activity.BaseActivity;
import app.callback.ScriptCallback;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.ToastUtils;
import app.launcher2.ItemMatcher;
import app.launcher2.ValueExtractor;

import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import upload.ImageUploader;

/**
 * Reverse image search: uploads the crop to the first image host that takes it and opens each enabled engine's
 * search page for the hosted picture in a new tab.
 */
public final class ImageSearchClickListener implements View.OnClickListener, ScriptCallback {
    public final CropActivity activity;

    public ImageSearchClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is cropped until an image is loaded; the tip is shown instead and the button
        // stays usable.
        if (!activity.hasInitialized) {
            ToastUtils.showThrottledToast(activity.getString(R.string.select_pic_tip));
            return;
        }
        // The button is disabled and spun so a second tap cannot start another crop and upload
        // while this one runs.
        activity.imageSearchButton.setEnabled(false);
        activity.imageSearchButton.startAnimation(CropActivity.rotateAnimationSet);
        activity.cropView.startCrop(0, 0, this, true);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onUriReceived(Uri uri) {
        // The engine urls are collected on the calling thread before the background work starts,
        // so the worker only reads this list.
        List<String> urls = (List<String>) activity.engineStore.loadEngines().values().stream()
                .filter(new ItemMatcher(4)).map(new ValueExtractor(7)).collect(Collectors.toList());
        ThreadUtils.runInBackground(() -> {
            String imageUrl = "";
            // The hosts are tried in this order, and the loop stops at the first non-empty url. If
            // all three fail, imageUrl holds the last host's result, which the check below treats
            // as a failure.
            for (ImageUploader uploader : new ImageUploader[]{activity.ejiaUploader, activity.imgbbUploader, activity.zixiaoyunUploader}) {
                imageUrl = uploader.upload(uri.getPath());
                if (StringUtils.isNotEmpty(imageUrl)) break;
            }
            // Copied to a final local because the lambda below cannot capture the reassigned
            // imageUrl.
            String hosted = imageUrl;
            BaseActivity.post(() -> {
                if (StringUtils.isEmpty(hosted)) {
                    ToastUtils.showThrottledResourceToast(R.string.img_upload_fail_tip);
                } else if (Launcher.instance != null) {
                    for (String url : urls) {
                        try {
                            Launcher.instance.openUrl(url.replace("{}", URLEncoder.encode(hosted, "UTF-8")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The screen finishes only after every tab has been requested.
                    activity.finish();
                }
                // This runs on both outcomes, after the toast or the tabs.
                new k_2(10, activity).run();
            });
        });
    }
}
