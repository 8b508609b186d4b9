package androidx.activity;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/* Shared static helpers: the "{}" message formatter, null-safe emptiness checks, task and model
   state tests. */
public final class n_2 {

    /* Replaces each "{}" of the pattern, in order, by String.valueOf of the next argument. A "{}"
       left without an argument stays as it is; arguments beyond the last "{}" are ignored. */
    public static String v(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder out = new StringBuilder(pattern.length() + 16 * args.length);
        int from = 0;
        int next = 0;
        int found;
        while (next < args.length && (found = pattern.indexOf("{}", from)) != -1) {
            out.append(pattern, from, found).append(String.valueOf(args[next++]));
            from = found + 2;
        }
        return out.append(pattern, from, pattern.length()).toString();
    }

    /* Null or empty. */
    public static boolean F(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /* Neither null nor empty. */
    public static boolean I(Collection<?> collection) {
        return !F(collection);
    }

    /* Null or empty. */
    public static boolean G(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /* Neither null nor empty. */
    public static boolean J(Map<?, ?> map) {
        return !G(map);
    }

    /* A download task is running while it is downloading or installing. */
    public static boolean K(String state) {
        return "DOWNLOADING".equals(state) || "INSTALLING".equals(state);
    }

    /* A known model type: 2 Cubism 2 (model.json), 3 Cubism 3 (model3.json), 10 MMD. */
    public static boolean L(int modelType) {
        return modelType == 2 || modelType == 3 || modelType == 10;
    }

    /* An MMD model is named by the path of its .pmx file. */
    public static boolean H(String dirName) {
        return dirName != null && dirName.toLowerCase().endsWith(".pmx");
    }

    /* A fresh random id. */
    public static String e0() {
        return UUID.randomUUID().toString();
    }

    /* The shared instance, created by the first FlatTable. */
    public static n_2 S0;

    /* The D65 white point in XYZ (Y = 100), and the matrix from XYZ to CAM16's cone responses. */
    public static final float[] B1 = {95.047f, 100.0f, 108.883f};
    public static final float[][] z1 = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /* The luminance Y (0 to 100) of CIELAB's mid grey, L* 50. */
    public static float f0() {
        return (float) (100.0 * Math.pow(66.0 / 116.0, 3));
    }
}
