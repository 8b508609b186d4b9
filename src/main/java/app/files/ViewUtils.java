/*
 * Provides view helpers: dp-to-pixel conversion, loading the launcher wallpaper, keyword
 * highlighting, choosing text colors for a background by luminance and alpha, and recoloring a
 * shape's border. Wallpaper loading prefers the app's own wallpaper file, downsampled to at most
 * twice the screen size, and falls back to the system wallpaper.
 */
package app.files;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.activity.n_2;

import androidx.core.graphics.ColorUtils;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.common.view.StrokeTextView;
import com.alvaza.browser.launcher3.Launcher;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViewUtils {
    /**
     * Copied once when ViewUtils is initialized, so it holds whatever CandyApplication.appContext
     * was at that moment; dpToPx reads only this copy.
     */
    public static Context appContext = CandyApplication.appContext;

    /**
     * Values in (0, 0.01] dp return 0 before any lookup; other values, negatives included, are
     * converted and truncated toward zero. Example: 1.5 dp at density 2.0 gives 3 px, and 0.3 dp
     * at density 3.0 gives 0.9, truncated to 0.
     */
    public static int dpToPx(float dpValue) {
        if (dpValue == 0) {
            return 0;
        }

        if (dpValue > 0 && dpValue <= 0.01f) {
            return 0;
        }

        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                appContext.getResources().getDisplayMetrics()
        );

        return (int) px;
    }

    /**
     * Same rules as dpToPx but with the caller's context; a null context yields 0 instead of a
     * lookup.
     */
    public static int dpToPxForContext(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }

        if (dpValue == 0) {
            return 0;
        }

        if (dpValue > 0 && dpValue <= 0.01f) {
            return 0;
        }

        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics()
        );

        return (int) px;
    }

    /**
     * Returns null when no Launcher exists, prefers a downsampled decode of the app's wallpaper
     * file, and falls back to the system wallpaper when the file is missing, empty or cannot be
     * decoded.
     */
    public static Drawable getWallpaperDrawable() {
        if (Launcher.instance == null) {
            return null;
        }

        Bitmap bitmap = null;
        File file = FileUtils.getWallpaperFile();
        if (file.exists() && file.length() > 0) {
            // 图片过大时先按比例缩小（inSampleSize）再解码
            if (Launcher.instance != null) {


                int inSampleSize = 1;
                try {
                    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                    // A bounds-only pass fills outWidth and outHeight without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    int screenWidth = Launcher.instance.getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = Launcher.instance.getResources().getDisplayMetrics().heightPixels;
                    // If the bounds pass could not read a size, inSampleSize stays 1 and the file
                    // is decoded at full size.
                    if (width > 0 && height > 0 && screenWidth > 0 && screenHeight > 0) {
                        // 计算缩放比例，确保最终图片的宽或者高不会比屏幕分辨率的 2 倍还大
                        while (width / inSampleSize > screenWidth * 2 || height / inSampleSize > screenHeight * 2) {
                            // Each step doubles inSampleSize until both sides fit within twice the
                            // screen. Example: a 4000x3000 image on a 1080x1920 screen (limits
                            // 2160 and 3840) stops at 2, giving 2000x1500.
                            inSampleSize *= 2;
                        }
                    }

                    android.graphics.BitmapFactory.Options decodeOptions = new android.graphics.BitmapFactory.Options();
                    decodeOptions.inSampleSize = Math.max(1, inSampleSize);
                    // Any Throwable from decoding, OutOfMemoryError included, is caught, so bitmap
                    // stays null and the system wallpaper is used instead.
                    bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
                } catch (Throwable e) {
                    // ignore
                }
            }
            if (bitmap != null) {
                return new BitmapDrawable((Launcher.instance).getResources(), bitmap);
            }
        }


        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(Launcher.instance);

        return mWallpaperManager.getDrawable();
    }

    public static void highlightText(TextView textView, String value,
                                     String keyword) {
        // An empty keyword or value sets the value as plain text, without HTML parsing.
        if (!StringUtils.isNotEmpty(keyword) || !StringUtils.isNotEmpty(value)) {
            textView.setText(value);
            return;
        }

        // replaceFirst matches keyword as literal text, and only the first match is
        // wrapped.
        keyword = value.replaceFirst(Pattern.quote(keyword),
                Matcher.quoteReplacement(n_2.v("<span style='background-color:yellow' >{}</span>", keyword)));

        // The whole value, not only the span, is parsed as HTML here, so tags or entities already
        // in value are interpreted too; keyword now holds that HTML string.
        textView.setText(Html.fromHtml(keyword));
    }

    // 阅读性，Readability
    public static void setReadableTextColor(StrokeTextView strokeTextView, int bgColor) {
        if (strokeTextView == null) {
            return;
        }

        // Black text goes on light colors (luminance at least 0.65) and on mostly transparent ones
        // (alpha 165 or less); white goes on darker, more opaque ones. Example: opaque navy
        // 0xFF000080 has luminance about 0.016, so it gets white, while any color with alpha 100
        // gets black.
        double luminance = ColorUtils.calculateLuminance(bgColor);
        int alpha = Color.alpha(bgColor);

        int color;
        if ((luminance >= 0.65f) || !(alpha > 165)) {
            color = Color.BLACK;
        } else {
            color = Color.WHITE;
        }

        strokeTextView.setTextColor(color);
    }

    public static void setTextColorForBackground(TextView textView, int backgroundColor) {
        // 计算颜色的亮度（Luminance）
        if (textView == null) {
            return;
        }

        double luminance = ColorUtils.calculateLuminance(backgroundColor);
        int alpha = Color.alpha(backgroundColor);

        int textColor;
        // Unlike setReadableTextColor, the cutoff is 0.80 and a dark opaque background becomes the
        // text color itself instead of white. Example: opaque red 0xFFFF0000 has luminance about
        // 0.21 and alpha 255, so the text turns red; the same red at alpha 128 gives black.
        if ((luminance < 0.80) && (alpha > 165)) {
            // 颜色较暗，直接使用该颜色作为文本颜色
            textColor = backgroundColor;
        } else {
            // 颜色较亮，使用黑色文本
            textColor = Color.BLACK;
        }

        // 设置文本的颜色
        textView.setTextColor(textColor);
    }

    public static void setStrokeColor(int color, View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        // Only GradientDrawable backgrounds get the 1 dp border in the new color; any other
        // background type, or none, is left unchanged.
        if (background instanceof GradientDrawable) {
            // 强转为GradientDrawable，然后可单独改边框
            GradientDrawable shapeDrawable = (GradientDrawable) background;

            int strokeWidth = ViewUtils.dpToPx(1);
            //设置边框线
            shapeDrawable.setStroke(strokeWidth, color);
        }
    }
}
