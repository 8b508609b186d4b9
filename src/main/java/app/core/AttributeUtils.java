/*
 * Reads attribute values from a context's theme, from a TypedArray, and from the XmlPullParser the
 * array was built from. The typed getters check the parser first through hasAndroidAttribute. A
 * TypedArray value is read only when the XML element carries the attribute in the Android
 * namespace; otherwise the caller's default, or null for strings, is returned.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

/** Helpers for reading attributes from themes, styled arrays and XML parsers. */
public final class AttributeUtils {
    /**
     * Returns attr itself, not the resolved resource id, when resolution sets a nonzero
     * resourceId. When the theme does not define the attribute, the fresh TypedValue keeps
     * resourceId 0 and defaultValue is returned.
     */
    public static int resolveAttrOrDefault(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return attr;
        }
        return defaultValue;
    }

    public static float getFloatAttribute(TypedArray arr, XmlPullParser parser, String name, int arrIndex, float defValue) {
        if (hasAndroidAttribute(parser, name)) {
            return arr.getFloat(arrIndex, defValue);
        }
        return defValue;
    }

    public static int getIntAttribute(TypedArray arr, XmlPullParser parser, String name, int arrIndex, int defValue) {
        if (hasAndroidAttribute(parser, name)) {
            return arr.getInt(arrIndex, defValue);
        }
        return defValue;
    }

    public static String getStringAttribute(TypedArray arr, XmlPullParser parser, String name, int arrIndex) {
        if (hasAndroidAttribute(parser, name)) {
            return arr.getString(arrIndex);
        }
        return null;
    }

    /**
     * Tries defaultArrIndex only when arrIndex yields null, so the result is still null if neither
     * index holds a string.
     */
    public static String getStringAttributeOrDefault(TypedArray arr, int arrIndex, int defaultArrIndex) {
        String val = arr.getString(arrIndex);
        if (val == null) {
            val = arr.getString(defaultArrIndex);
        }
        return val;
    }

    public static boolean hasAndroidAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }
}
