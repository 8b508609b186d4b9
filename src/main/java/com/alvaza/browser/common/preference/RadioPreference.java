package com.alvaza.browser.common.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Checkable;

import androidx.preference.Preference;

import com.dahai.browser.R;

import y0.PreferenceItemHolder;

/**
 * Description： 单选按钮
 */
public class RadioPreference extends Preference {
    public boolean checked;
    public boolean announcePending;
    /**
     * Stays null when built with the context-only constructor; the check in n() then skips the
     * announcement.
     */
    public AccessibilityManager accessibilityManager;

    public RadioPreference(Context contextThemeWrapper, AttributeSet attrs, int defStyleAttr) {
        super(contextThemeWrapper, attrs, defStyleAttr);
        accessibilityManager = (AccessibilityManager) a
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public RadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        accessibilityManager = (AccessibilityManager) a
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

    }

    public RadioPreference(Context context) {
        super(context);
    }

    @Override
    public final void n(PreferenceItemHolder holder) {
        super.n(holder);
        View view = holder.findView(R.id.radiobutton);
        if (view != null) {
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
                // A click event is announced once, at the first bind after a click, while
                // accessibility is on and the button is enabled.
                if (announcePending && accessibilityManager != null && accessibilityManager.isEnabled() &&
                        view.isEnabled()) {
                    announcePending = false;
                    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    view.sendAccessibilityEventUnchecked(event);
                }
            }
        }
    }

    @Override
    public final Object q(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    public final void v(Object defaultValue, boolean restorePersistedValue) {
        // When not restoring, defaultValue is unboxed and must be a non-null Boolean.
        boolean checked = restorePersistedValue ? e(this.checked) : (Boolean) defaultValue;
        setChecked2(checked);
    }

    @Override
    public final boolean C() {
        // Always true while unchecked; once checked, the base class decides.
        return !checked || super.C();
    }

    @Override
    public final void o() {
        boolean newValue = !checked;
        // Set before a() is consulted, so the next bind announces even a refused change.
        announcePending = true;
        if (a(newValue)) {
            // Clicking a checked radio unchecks it, if a() accepts.
            setChecked2(newValue);
        }
    }

    public final void setChecked2(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            x(checked);
            // Passes on the new C() result, which depends on checked.
            k(C());
            j();
        }
    }

    @Override
    public final Parcelable t() {
        // 标记基类的保存方法已调用
        J = true;
        AbsSavedState superState = AbsSavedState.EMPTY_STATE;
        if (r) {
            // No need to save instance state for a persistent preference
            return superState;
        }
        SavedState myState = new SavedState(superState);
        myState.checked = checked;
        return myState;
    }

    @Override
    public final void s(Parcelable state) {
        if (!state.getClass().equals(RadioPreference.SavedState.class)) {
            // Didn't save state for us in t()
            super.s(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.s(myState.getSuperState());
        setChecked2(myState.checked);
    }

    public static final class SavedState extends Preference.b_2 {
        public boolean checked;

        public SavedState(Parcel source) {
            super(source);
            // The flag travels as an int: 1 for true, 0 for false.
            checked = source.readInt() == 1;
        }

        public SavedState(AbsSavedState superState) {
            super(superState);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.checked ? 1 : 0);
        }

        public static final Parcelable.Creator<RadioPreference.SavedState> CREATOR =
                new Parcelable.Creator() {
                    public RadioPreference.SavedState createFromParcel(Parcel in) {
                        return new RadioPreference.SavedState(in);
                    }

                    public RadioPreference.SavedState[] newArray(int size) {
                        return new RadioPreference.SavedState[size];
                    }
                };
    }
}
