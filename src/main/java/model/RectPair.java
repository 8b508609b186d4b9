/*
 * Mutable holder that pairs a source and a destination RectF with horizontal and vertical scale
 * factors, storing the given references as they are.
 */
package model;

import android.graphics.RectF;

/**
 * 两个长方形及两个比例值
 */
public final class RectPair {

    /**
     * 长方形位置
     */
    public RectF srcRect, dstRect;

    /**
     * 缩放比例
     */
    public float scaleX, scaleY;

    public RectPair(RectF srcRect, RectF dstRect, float scaleX, float scaleY) {
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
