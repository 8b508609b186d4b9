package app.ocr;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ScriptCallback;
import app.core.TaskRunner;
import app.files.ThreadUtils;

import com.alvaza.browser.crop.CropActivity;

/**
 * OCR of the crop screen's picture: the text found goes into the screen's search box.
 */
public final class OcrController {
    public final CropActivity activity;
    public final Binding binding = new Binding();

    public OcrController(CropActivity activity) {
        this.activity = activity;
        binding.resultText = activity.taiciSearchText;
        binding.ocrButton = activity.ocrButton;
    }

    public static final class Binding {
        public TextView resultText;
        public ImageView ocrButton;
    }

    /**
     * Receives the cropped file and recognises it in the background (TaskRunner case 7).
     */
    public final class FontLoadTarget implements ScriptCallback {
        public final OcrController outer = OcrController.this;

        @Override
        public void onStart() {
        }

        @Override
        public void onUriReceived(Uri resourceUri) {
            ThreadUtils.runInBackground(new TaskRunner(this, 7, resourceUri));
        }
    }
}
