/*
 * Lets the crop screen pick a picture: a click sends an ACTION_GET_CONTENT request for any image
 * type from the activity with request code 10000, so the result returns to that activity.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.crop.CropActivity;

/**
 * Opens the system picker for an image; CropActivity.onActivityResult (request 10000) loads it.
 */
public final class SelectFileClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public SelectFileClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 10000);
    }
}
