/*
 * Mutable holder for image export settings: format, pixel size, quality and a target Uri.
 */
package model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class ExportOptions  {

    /**
     * 图片格式
     */
    public Bitmap.CompressFormat format;
    /**
     * 图片宽高
     */
    public int width, height;
    /**
     * 图片质量
     */
    public int quality;

    /**
     * 图片Uri
     */
    public Uri uri;

    // 后三个参数未被使用
    public ExportOptions(int width, int height, Bitmap.CompressFormat format, int quality, String uri,String rotation, IntTriple background) {
        // Values are stored as given, with no range or null checks.
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
    }

}
