package app.color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The built-in named colours. colors is built again on first use after it is set to null, so
 * changes a picker made to the swatches are dropped with it.
 */
public final class ColorPalette {
    public static List<ColorSwatch> colors;
    public static Map<Integer, ColorSwatch> colorCache = new ConcurrentHashMap<>();

    private static final String[] NAMES = {"White", "Black", "Gray", "Silver", "Vermilion", "Red",
            "Orange", "Amber", "Yellow", "Lime", "Green", "Teal", "Cyan", "Blue", "Indigo", "Purple",
            "Pink", "Brown"};
    private static final int[] VALUES = {0xFFFFFFFF, 0xFF000000, 0xFF808080, 0xFFC0C0C0, 0xFFF20C00,
            0xFFFF0000, 0xFFFF9800, 0xFFFFC107, 0xFFFFEB3B, 0xFFCDDC39, 0xFF4CAF50, 0xFF009688,
            0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};

    /** The palette entry with exactly this ARGB value, or null. */
    public static ColorSwatch findByHex(int hex) {
        ColorSwatch cached = colorCache.get(hex);
        if (cached != null) {
            return cached;
        }
        List<ColorSwatch> list = colors;
        if (list == null) {
            list = new ArrayList<>();
            for (int i = 0; i < VALUES.length; i++) {
                list.add(new ColorSwatch(NAMES[i], VALUES[i]));
            }
            colors = list;
        }
        for (ColorSwatch swatch : list) {
            if (swatch.hex == hex) {
                colorCache.put(hex, swatch);
                return swatch;
            }
        }
        return null;
    }
}
