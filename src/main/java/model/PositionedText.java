/*
 * Immutable text with x and y offsets that Android can pass through a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order. CREATOR is what the platform uses to
 * rebuild instances.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 带偏移量的单条文本
 */
public final class PositionedText implements Parcelable {

    /**
     * 文本内容
     */
    public final String text;
    /**
     * 文本的偏移
     */
    public final float offsetX, offsetY;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The order text, offsetX, offsetY must match the reads in the Parcel constructor.
        dest.writeString(text);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
    }

    public final static Creator<PositionedText> CREATOR = new Creator<PositionedText>() {

        @Override
        public final PositionedText createFromParcel(final Parcel in) {
            return new PositionedText(in);
        }

        @Override
        public final PositionedText[] newArray(final int size) {
            return new PositionedText[size];
        }
    };

    public PositionedText(final Parcel in) {
        text = in.readString();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
    }
}
