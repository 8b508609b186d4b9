/*
 * Preference row with a seek bar that stores an int between min and max, and can show the current
 * number beside the bar. The bar works on an offset scale from 0 to max - min, so every transfer
 * between bar and preference adds or subtracts min, while progress holds the real value. Drags and
 * key presses flow through seekListener and keyListener into applyBarProgress(), which asks the
 * change listener and then either commits through setProgress(), which persists, or snaps the bar
 * back. Bound views are cached at bind time, and non-persistent instances keep progress, min and
 * max through SavedState.
 */
package com.alvaza.browser.common.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import app.util2.Clock2;

import com.dahai.browser.R;

import androidx.preference.PreferenceViewHolder;

/**
 * Description： 自定义滚动条
 */
public class CandySeekBarPreference extends Preference {
    public int progress;
    public int min;
    public int max;
    public int keyIncrement;
    public boolean adjustableByKeys;
    public boolean trackingTouch;
    public boolean showValue;   // 是否显示数定数值
    /**
     * Set to true at the end of the constructor. While it is true, onProgressChanged() commits
     * every user change, even during a drag.
     */
    public boolean initialized; // 拖动时是否持续更新

    public SeekBar seekBar;
    public TextView valueText;

    /*
     * 滚动条变化的回调
     * */
    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar v, int n, boolean b) {
            // A user change is committed unless a drag is in progress and initialized is false.
            // Otherwise only the label follows the bar, and n + min turns the offset back into a
            // value: with min 5 and n 3 the label shows 8.
            if (b && (initialized || !trackingTouch)) {
                applyBarProgress(v);
                return;
            }
            updateValueLabel(n + min);
        }

        @Override
        public final void onStartTrackingTouch(SeekBar v) {
            trackingTouch = true;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar v) {
            trackingTouch = false;
            // Commits the final position when the drag ends on a value that differs from the
            // stored progress.
            if (v.getProgress() + min != progress) applyBarProgress(v);
        }
    };
    /*
     * 按键监听
     * */
    public final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public final boolean onKey(View v, int n, KeyEvent e) {
            // Only key-down events are handled; returning false leaves the event unconsumed.
            if (e.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (!adjustableByKeys && (n == KeyEvent.KEYCODE_DPAD_LEFT || n == KeyEvent.KEYCODE_DPAD_RIGHT))
                return false;
            // Center and Enter are never passed to the bar and are reported as unhandled.
            if (n == KeyEvent.KEYCODE_DPAD_CENTER || n == KeyEvent.KEYCODE_ENTER) return false;
            // Any other key goes to the bar's own key handling. The result is false while no bar
            // is bound.
            return seekBar != null && seekBar.onKeyDown(n, e);
        }
    };

    /*
     * 初始化
     * */
    public CandySeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        super(context, attrs, defStyleAttr, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, Clock2.SEEK_BAR_ATTRS, defStyleAttr, defStyle);

        min = a.getInt(3, 0);
        int m = a.getInt(1, 100);
        // A max below min is raised to min: min 10 with max 5 gives the fixed range 10..10.
        if (m < min) m = min;
        if (m != max) {
            max = m;
            notifyChanged();
        }
        m = a.getInt(4, 0);
        if (m != keyIncrement) {
            // The increment is used as a magnitude and capped at the range, so -30 with a range of
            // 0..20 becomes 20. A value of 0 is left for onBindViewHolder() to take from the bar.
            keyIncrement = Math.min(max - min, Math.abs(m));
            notifyChanged();
        }

        adjustableByKeys = a.getBoolean(2, true);
        showValue = a.getBoolean(5, false);

        initialized = true;

        a.recycle();
    }

    public CandySeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CandySeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public CandySeekBarPreference(Context context) {
        this(context, null);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // Reads the stored value, falling back to the default or 0, and clamps it through
        // setProgress(). A value equal to the current progress is neither persisted nor labelled.
        setProgress(getPersistedInt((Integer) (defaultValue == null ? 0 : defaultValue)), true);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        holder.itemView.setOnKeyListener(keyListener);
        seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        valueText = (TextView) holder.findViewById(R.id.seekbar_value);
        // When the value is hidden, valueText is set to null so that updateValueLabel() skips it.
        if (showValue) valueText.setVisibility(View.VISIBLE);
        else {
            valueText.setVisibility(View.GONE);
            valueText = null;
        }

        if (seekBar == null) return;
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setMax(max - min);
        // A zero keyIncrement adopts the bar's own default, and that value is then reapplied on
        // later binds.
        if (keyIncrement != 0) seekBar.setKeyProgressIncrement(keyIncrement);
        else keyIncrement = seekBar.getKeyProgressIncrement();
        seekBar.setProgress(progress - min);
        updateValueLabel(progress);
        seekBar.setEnabled(isEnabled());
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The class must match exactly; any other state, including a plain base state, is handed
        // to the base class.
        if (!state.getClass().equals(CandySeekBarPreference.SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState()
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState save = (SavedState) state;
        super.onRestoreInstanceState(save.getSuperState());
        progress = save.progress;
        min = save.min;
        max = save.max;
        // Restored fields bypass setProgress(), so they are neither clamped nor persisted.
        // notifyChanged() asks for the row to be bound again.
        notifyChanged();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // 标记基类的保存方法已调用
        super.onSaveInstanceState();
        // The returned state wraps EMPTY_STATE, not the base class result, so only this class's
        // three fields are carried.
        AbsSavedState superState = AbsSavedState.EMPTY_STATE;
        // 持久化的不需要额外保存状态
        if (isPersistent()) return superState;
        SavedState myState = new SavedState(superState);
        myState.progress = progress;
        myState.min = min;
        myState.max = max;
        return myState;
    }

    /*
     * 进度设置
     * */
    public final void setProgress(int p, boolean notify) {
        // Clamps into min..max: with a range of 0..100, a call with 150 stores 100.
        if (p < min) {
            p = min;
        }
        if (p > max) {
            p = max;
        }
        // An unchanged value returns without persisting. The notify flag controls only the rebind;
        // the label update and persisting happen either way.
        if (p != progress) {
            progress = p;
            updateValueLabel(p);
            persistInt(p);
            if (notify) {
                notifyChanged();
            }
        }
    }

    public final void applyBarProgress(SeekBar v) {
        // The bar offset plus min gives the value, so min 10 with the bar at 25 yields 35.
        int newProgress = v.getProgress() + min;
        if (newProgress != progress) {
            // If callChangeListener(newProgress) returns false, the bar snaps back to the stored
            // progress and the label follows.
            if (callChangeListener(newProgress)) setProgress(newProgress, false);
            else {
                v.setProgress(progress - min);
                updateValueLabel(progress);
            }
        }
    }

    public final void updateValueLabel(int value) {
        // Null while no row is bound or when showValue is false.
        if (valueText == null) return;
        valueText.setText(String.valueOf(value));
    }

    /**
     * The parcel layout is the base state followed by progress, min and max. The Parcel
     * constructor must read the fields in the same order that writeToParcel() writes them.
     */
    public static final class SavedState extends Preference.BaseSavedState {
        public int progress;
        public int min;
        public int max;

        public SavedState(Parcel source) {
            super(source);
            progress = source.readInt();
            min = source.readInt();
            max = source.readInt();
        }

        public SavedState(AbsSavedState superState) {
            super(superState);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeInt(min);
            dest.writeInt(max);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
