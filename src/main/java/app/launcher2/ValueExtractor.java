/*
 * Maps one object to a value by a rule chosen by kind, for use in stream mapping. Kind 0 gives a
 * shortcut's package, kind 2 a stream of a grid's items, and kind 3 a stream of a map's values.
 * Kind 4 gives an item's source, kind 5 a widget title, kind 7 an engine URL and kind 8 a trimmed
 * string. Kind 6 and any other kind pass the string to AdWhiteList or ActivityWhiteList trimValue.
 */
package app.launcher2;

import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;

import com.alvaza.browser.crop.CropActivity;

import java.util.Map;
import java.util.function.Function;

import app.content.ContentItem;
import app.content.GridContent;

public final class ValueExtractor implements Function {
    final public int kind;
    public ValueExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                return ((ShortcutInfo) obj).getPackage();
            case 2:
                // The cast throws ClassCastException for any content item that is not a
                // GridContent.
                return ((GridContent) ((ContentItem) obj)).items.stream();
            case 3:
                return ((Map) obj).values().stream();
            case 4:
                return ((ContentItem) obj).source;
            case 5:
                return ((WidgetItem) obj).title;
            case 6:
                return app.adfilter.AdWhiteList.trimValue((String) obj);
            case 7: {
                model.ImageEngine engine = (model.ImageEngine) obj;
                Bitmap.CompressFormat compressFormat = CropActivity.DEFAULT_COMPRESS_FORMAT;
                return engine.url;
            }
            case 8:
                return ((String) obj).trim();
            default:
                return app.settings.ActivityWhiteList.trimValue((String) obj);
        }
    }
}
