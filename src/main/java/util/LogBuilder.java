package util;

/* Log-line builders, and the motion-file test of the MMD loader. */
public final class LogBuilder {

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startWith(String text) {
        return start(text);
    }

    public static StringBuilder startIndexed(String text, int index, String next) {
        return start(text).append(index).append(next);
    }

    /* A .vmd file holds a motion; anything else is loaded as a stage. */
    public static boolean isMotion(String fileName) {
        return fileName.toLowerCase().endsWith(".vmd");
    }
}
