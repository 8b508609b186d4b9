package util;

import android.widget.TextView;

/* Shortcuts shared by input fields, string builders and eased animations. */
public final class EditTextUtils {

    /* The field's text without surrounding white space; "" when it holds none. */
    public static String getText(TextView view) {
        CharSequence text = view.getText();
        return text == null ? "" : text.toString().trim();
    }

    public static String textOf(TextView view) {
        return getText(view);
    }

    /* (a - b) * t + c: with c == b, the step from b toward a by the fraction t. */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    public static float lerp(float a, float b, float t, float c) {
        return interpolate(a, b, t, c);
    }

    public static float smoothToward(float a, float b, float t, float c) {
        return interpolate(a, b, t, c);
    }

    public static double mapValue(double a, double b, double t, double c) {
        return (a - b) * t + c;
    }

    public static StringBuilder startWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return startWith(first, second);
    }

    public static void appendField(StringBuilder builder, String value, char close, String next) {
        builder.append(value).append(close).append(next);
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }
}
