/*
 * Decides whether a Live2D expression is a watermark toggle by searching its name and file name
 * for watermark keywords in several languages, and includes a main method that runs fixed
 * self-check cases.
 */
package com.alvaza.browser.live2d;

import java.util.Locale;

public final class Live2dWatermark {

    /**
     * Keywords must be lowercase, since they are matched against lowercased text; multi-word ones
     * use a single space.
     */
    private static final String[] KEYWORDS = {
            "水印",
            "消印",
            "去水印",
            "watermark",
            "water mark",
            "водяной знак",
            "водяной",
            "透かし",
            "ウォーターマーク",
            "워터마크",
            "العلامة المائية",
            "filigrane",
            "wasserzeichen",
            "marca de agua",
            "marca d'água"
    };

    private Live2dWatermark() {
    }

    public static boolean isWatermarkExpression(String expressionName, String expressionFile) {
        return containsKeyword(expressionName) || containsKeyword(expressionFile);
    }

    private static boolean containsKeyword(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so "WaterMark"
        // becomes "watermark" everywhere.
        String lower = text.toLowerCase(Locale.ROOT);
        // A second form with underscores and hyphens turned into spaces lets "water_mark" and
        // "water-mark" match "water mark"; "mark" alone still matches nothing.
        String compact = lower.replace('_', ' ').replace('-', ' ');
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword) || compact.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws AssertionError at the first failing case; a null name and a null file both count as
     * no match.
     */
    public static void main(String[] args) {
        assertTrue(isWatermarkExpression("水印消除", "13.exp3.json"));
        assertTrue(isWatermarkExpression("water_mark", "a.exp3.json"));
        assertTrue(isWatermarkExpression("water-mark off", "a.exp3.json"));
        assertTrue(isWatermarkExpression("WaterMark", "WM.exp3.json"));
        assertTrue(isWatermarkExpression("去水印", "a.exp3.json"));
        assertTrue(isWatermarkExpression("x", "watermark.exp3.json"));
        assertTrue(isWatermarkExpression("透かし", "a.exp3.json"));
        assertFalse(isWatermarkExpression("smile", "smile.exp3.json"));
        assertFalse(isWatermarkExpression("mark", "mark.exp3.json"));
        assertFalse(isWatermarkExpression(null, null));
        System.out.println("Live2dWatermark self-check OK");
    }

    private static void assertTrue(boolean value) {
        if (!value) {
            throw new AssertionError("expected true");
        }
    }

    private static void assertFalse(boolean value) {
        if (value) {
            throw new AssertionError("expected false");
        }
    }
}
