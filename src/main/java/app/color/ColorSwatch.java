/*
 * Models a named ARGB color, flags palette-independent (custom) and derived (shade) colors, and
 * converts between ints, hex strings and JSON. Lookups go through ColorPalette.findByHex and fall
 * back to a new custom swatch. shade blends a base color toward white or black and records the
 * base in parentColor. toString writes JSON that fromJson reads back, but fromJson reads only
 * name, hex, rgb and custom, so shade details are lost on the round trip. rgb is read there but
 * never written.
 */
package app.color;

import android.graphics.Color;

import androidx.activity.n_2;

import app.util2.Clock2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColorSwatch {
    public String name;
    /**
     * Holds the full 32-bit color with alpha in the top byte; it is an int, not a string.
     */
    public int hex;

    /**
     * Set only by fromJson; nothing here derives it from hex.
     */
    public String rgb;
    public boolean isShadeColor = false;
    /**
     * Hex of the swatch this one was shaded from; it has meaning only when isShadeColor is set.
     */
    public int parentColor;

    public boolean custom = false;

    public ColorSwatch(String name, int color) {
        this.name = name;
        this.hex = color;
    }


    public static int[] splitRgb(int color) {
        // Only the low 24 bits are kept, so alpha is dropped: 0xFF336699 gives "#336699" and then
        // {51, 102, 153}.
        String hex = String.format("#%06X", color & 0xFFFFFF);
        long darkBlue = Long.parseLong(hex.substring(1), 16);
        int r = (int) (darkBlue >> 16);
        int g = (int) ((darkBlue >> 8) & 0xFF);
        int b = (int) (darkBlue & 0xFF);
        return new int[] { r, g, b };
    }

    public String toHexString() {
        // %X prints a negative int as its unsigned bits, so 0xFF336699 yields "#FF336699", with
        // alpha first.
        return String.format("#%08X", this.hex);
    }

    public static ColorSwatch ofHex(int color) {
        // A palette match is returned as is; otherwise a nameless swatch marked custom wraps the
        // raw value.
        ColorSwatch swatch = ColorPalette.findByHex(color);
        if (swatch == null) {
            swatch = new ColorSwatch("", color);
            swatch.custom = true;
        }
        return swatch;
    }

    public static ColorSwatch parseOrDefault(int defColor, String json) {
        JSONObject jsonObject = Clock2.parseJsonObject(json);
        // Unparsable JSON falls back to the palette entry for defColor, which is null when
        // findByHex finds nothing. Parsable JSON without a hex key also gives null, through
        // fromJson.
        if (jsonObject == null) {
            return ColorPalette.findByHex(defColor);
        } else {
            return fromJson(jsonObject);
        }
    }

    public static ColorSwatch shade(ColorSwatch baseColor, double alpha) {
        int color = baseColor.hex;
        String hex = String.format("#%06X", 0xFFFFFF & color);
        long darkBlue = Long.parseLong(hex.substring(1), 16);

        // Positive alpha blends toward 255 (lighter) and negative alpha toward 0 (darker); its
        // magnitude n is the blend fraction. For red 100 and alpha 0.5: 100 + round(155 * 0.5) =
        // 178. For alpha -0.5: 100 + round(-100 * 0.5) = 50. Alpha between -1 and 1 keeps every
        // channel within 0..255.
        double c = (alpha < 0) ? 0 : 255;
        double n = (alpha < 0) ? -1 * alpha : alpha;

        long r = darkBlue >> 16;
        long g = (darkBlue >> 8) & 0xFF;
        long b = darkBlue & 0xFF;

        // The original alpha channel is carried over unchanged; only RGB is blended.
        int newColor = Color.argb(
                Color.alpha(color),
                (int) (r + Math.round((c - r) * n)),
                (int) (g + Math.round((c - g) * n)),
                (int) (b + Math.round((c - b) * n))
        );
        String name = n_2.v("{}{}", baseColor.name, alpha);

        ColorSwatch swatch = new ColorSwatch(name, newColor);
        // Shades are always marked custom as well, so toString writes both the shade keys and
        // custom.
        swatch.isShadeColor = true;
        swatch.custom = true;
        swatch.parentColor = baseColor.hex;
        return swatch;
    }

    public static ColorSwatch fromJson(JSONObject jsonObject) {
        // Only a missing hex key yields null. A non-numeric hex reads as 0 through optInt, and a
        // missing name becomes an empty string.
        if (jsonObject != null && jsonObject.has("hex")) {
            String name = jsonObject.optString("name");
            int hex = jsonObject.optInt("hex");
            ColorSwatch swatch = new ColorSwatch(name, hex);
            swatch.rgb = jsonObject.optString("rgb");
            // The key's presence alone sets custom, so "custom": false still reads as true.
            swatch.custom = jsonObject.has("custom");
            return swatch;
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("hex", hex);
            // Optional keys are written only when true, which matches fromJson treating the mere
            // presence of custom as true.
            if (this.isShadeColor) {
                jsonObject.put("isShadeColor", this.isShadeColor);
                jsonObject.put("parentColor", this.parentColor);
            }

            if (this.custom) {
                jsonObject.put("custom", this.custom);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; any keys put before the failure are still returned.
        return jsonObject.toString();
    }


    // Parses a hex color string into {a, r, g, b}; unsupported lengths give -1 for every part
    public static int[] parseArgb(String hexStr) {
        // A null argument throws NullPointerException here, and non-hex characters later throw
        // NumberFormatException.
        if (hexStr.startsWith("#")) {
            hexStr = hexStr.substring(1);
        }
        //解析RGB数值
        int r = 0,g = 0,b = 0,a = 255;
        // Empty input means opaque black: {255, 0, 0, 0}.
        if (hexStr.length() == 0) return new int[]{a, r, g, b};
        // One or two digits fill blue alone, so "7F" gives {255, 0, 0, 127}.
        if (hexStr.length() <= 2) {
            b = Integer.parseInt(hexStr, 16);
        }
        else if (hexStr.length() == 3) {
            // Shorthand digits are doubled by multiplying by 17: "F80" gives red 255, green 136,
            // blue 0.
            r = Integer.parseInt(hexStr.substring(0, 1), 16) * 17;
            g = Integer.parseInt(hexStr.substring(1, 2), 16) * 17;
            b = Integer.parseInt(hexStr.substring(2, 3), 16) * 17;
        }
        else if (hexStr.length() == 4) {
            // Four digits are read as green and blue, leaving red 0.
            g = Integer.parseInt(hexStr.substring(0, 2), 16);
            b = Integer.parseInt(hexStr.substring(2, 4), 16);
        }
        else if (hexStr.length() == 5) {
            // A lone leading digit is not doubled, so "12345" gives red 1, green 0x23, blue 0x45.
            r = Integer.parseInt(hexStr.substring(0, 1), 16);
            g = Integer.parseInt(hexStr.substring(1, 3), 16);
            b = Integer.parseInt(hexStr.substring(3, 5), 16);
        }
        else if (hexStr.length() == 6) {
            r = Integer.parseInt(hexStr.substring(0, 2), 16);
            g = Integer.parseInt(hexStr.substring(2, 4), 16);
            b = Integer.parseInt(hexStr.substring(4, 6), 16);
        }
        else if (hexStr.length() == 7) {
            // Seven digits take a single-digit alpha: "F112233" gives alpha 15, not 255.
            a = Integer.parseInt(hexStr.substring(0, 1), 16);
            r = Integer.parseInt(hexStr.substring(1, 3), 16);
            g = Integer.parseInt(hexStr.substring(3, 5), 16);
            b = Integer.parseInt(hexStr.substring(5, 7), 16);
        }
        else if (hexStr.length() == 8) {
            // Eight digits are AARRGGBB, the same order toHexString writes.
            a = Integer.parseInt(hexStr.substring(0, 2), 16);
            r = Integer.parseInt(hexStr.substring(2, 4), 16);
            g = Integer.parseInt(hexStr.substring(4, 6), 16);
            b = Integer.parseInt(hexStr.substring(6, 8), 16);
        }
        else {
            a = -1;
            r = -1;
            g = -1;
            b = -1;
        }
        return new int[]{a, r, g, b};
    }
}
