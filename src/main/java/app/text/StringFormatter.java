package app.text;

import java.io.File;

/* String building shortcuts shared by file, log and toString code. */
public final class StringFormatter {

    /* The parts joined in order. */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String append(String first, String second) {
        return concat(first, second);
    }

    /* A class name relative to its package, e.g. ("com.a", ".Main") gives "com.a.Main". */
    public static String format(String packageName, String relativeName) {
        return concat(packageName, relativeName);
    }

    public static String join(String first, String separator, String last) {
        return concat(first, separator, last);
    }

    /* The builder's text followed by the two parts. */
    public static String joinInto(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String appendPart(StringBuilder builder, String separator, String part) {
        return joinInto(builder, separator, part);
    }

    /* A builder that starts with the given text. */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return builder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return builder(start);
    }

    public static StringBuilder start(String start) {
        return builder(start);
    }

    public static StringBuilder beginFormat(String start, Object value, String next) {
        return builder(start).append(value).append(next);
    }

    public static boolean isExistingPath(String path) {
        return new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return isExistingPath(path);
    }

    /* ((a - b) * t + c) * scale: one weighted term of a bilinear blend. */
    public static float interpolateScaled(float a, float b, float t, float c, float scale) {
        return ((a - b) * t + c) * scale;
    }
}
