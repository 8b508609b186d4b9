/*
 * Holds a 2D placement made of translation, scale, rotation and two flip flags, which can be read
 * from a stream or copied from another transform. readV2 reads five floats in a fixed order, and
 * only streams of version 10 or later add the two flags, each read after aligning the reader.
 */
package app.layer;

import stream.CurveSampler;
import stream.StreamReader;

import java.io.IOException;

public final class Transform implements CurveSampler {
    /**
     * 原点坐标
     */
    public float translateX = 0.0f;
    /**
     * 原点坐标
     */
    public float translateY = 0.0f;
    /**
     * 横向扩大率
     */
    public float scaleX = 1.0f;
    /**
     * 纵向扩大率
     */
    public float scaleY = 1.0f;
    /**
     * 回转角度
     */
    public float rotation = 0.0f;
    /**
     * readV2 sets these only for version 10 or later streams; otherwise they keep their current
     * values.
     */
    public boolean flipX = false;
    public boolean flipY = false;

    @Override
    public void readV2(StreamReader r) throws IOException {
        this.translateX = r.readFloat();
        this.translateY = r.readFloat();
        this.scaleX = r.readFloat();
        this.scaleY = r.readFloat();
        this.rotation = r.readFloat();
        if (r.version >= 10) {
            r.align();
            // Any nonzero byte counts as true.
            this.flipX = r.input.read() != 0;
            r.align();
            this.flipY = r.input.read() != 0;
        }
    }

    /**
     * Prints only the five numeric fields; the flip flags are not shown.
     */
    public void print() {
        System.out.printf("原点(%7.2f,%7.2f) 拡大(%7.2f,%7.2f) 回転(%5.1f度)\n",
                this.translateX, this.translateY, this.scaleX, this.scaleY, this.rotation);
    }

    /**
     * Copies all seven fields one by one.
     */
    public void copyFrom(Transform src) {
        this.translateX = src.translateX;
        this.translateY = src.translateY;
        this.scaleX = src.scaleX;
        this.scaleY = src.scaleY;
        this.rotation = src.rotation;
        this.flipX = src.flipX;
        this.flipY = src.flipY;
    }
}
