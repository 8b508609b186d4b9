// Stand-in for Launcher3's ExtendedEditText (AOSP launcher, not served): an EditText that reports the back key and hides its keyboard.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ExtendedEditText extends EditText {
    public interface OnBackKeyListener {
        boolean onBackKey();
    }

    /** Read when the keyboard is shown (androidx.activity.b_2 case 5); it holds no state of its own. */
    public static int ID;

    private OnBackKeyListener backKeyListener;
    /** Set while focus is to be kept from the field; showing the keyboard clears it. */
    public boolean suppressFocus;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyListener != null) {
            return backKeyListener.onBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
