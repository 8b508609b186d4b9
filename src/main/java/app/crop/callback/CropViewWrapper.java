/*
 * Wraps a crop view as a CropViewCallback and only stores the view reference.
 */
package app.crop.callback;

import com.alvaza.browser.crop.view.CropView;

import app.callback.CropViewCallback;

public final class CropViewWrapper implements CropViewCallback {
        public final CropView cropView;

        public CropViewWrapper(CropView view) {
            cropView = view;
        }
    }
