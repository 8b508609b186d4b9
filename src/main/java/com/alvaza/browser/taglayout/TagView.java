package com.alvaza.browser.taglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tag of a TagLayout: its text on a grey chip. A click or a long click hands the text on.
 */
public class TagView extends TextView {

    public interface TagClickListener {
        void onTagClick(String text);
    }

    public interface TagLongClickListener {
        void onTagLongClick(String text);
    }

    public TagView(Context context, String text) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(2 * pad, pad, 2 * pad, pad);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextColor(Color.parseColor("#212121"));
        setBackgroundColor(Color.parseColor("#E0E0E0"));
        setText(text);
    }
}
