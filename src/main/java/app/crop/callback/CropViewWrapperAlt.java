/*
 * Wraps a crop view as a CropViewListener and only stores the view reference.
 */
package app.crop.callback;

import com.alvaza.browser.crop.view.CropView;

import app.callback.CropViewListener;

public final class CropViewWrapperAlt implements CropViewListener {
        public final CropView cropView;

        public CropViewWrapperAlt(CropView view) {
            cropView = view;
        }
    }
