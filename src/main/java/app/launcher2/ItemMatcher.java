/*
 * Tests one object by a rule chosen by kind. Kind 1 matches grid content, kinds 2 and 3 match
 * header items, and kind 4 matches image engines. Kind 0 and any other kind match nothing.
 */
package app.launcher2;

import android.graphics.Bitmap;

import com.alvaza.browser.crop.CropActivity;

import java.util.function.Predicate;

import app.content.ContentItem;
import app.content.GridContent;
import app.content.HeaderItem;

public final class ItemMatcher implements Predicate {
    final public int kind;
    public ItemMatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 1:
                return ((ContentItem) obj) instanceof GridContent;
            case 2:
                return ((ContentItem) obj) instanceof HeaderItem;
            case 3:
                return ((ContentItem) obj) instanceof HeaderItem;
            case 4: {
                model.ImageEngine engine = (model.ImageEngine) obj;
                Bitmap.CompressFormat compressFormat = CropActivity.DEFAULT_COMPRESS_FORMAT;
                // An engine passes only if it is enabled. When isGlobalNetwork is false, an
                // enabled engine whose URL contains "google" is also rejected.
                return app.files.NetworkUtils.isGlobalNetwork || !engine.url.contains("google") ? engine.isEnabled : false;
            }
            default:
                return false;
        }
    }
}
