/*
 * Preference shown as a radio button that stores a checked boolean and disables its dependents
 * while unchecked. Clicks toggle the value through setChecked2(), which persists it, informs
 * dependents and asks for a rebind. onBindViewHolder() then pushes checked into the
 * R.id.radiobutton view and, after a click, sends one accessibility click event when accessibility
 * is on. Non-persistent instances carry checked through instance-state save and restore by means
 * of SavedState.
 */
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

import androidx.preference.PreferenceViewHolder;

/**
 * Description： 单选按钮
 */
public class RadioPreference extends Preference {
    public boolean checked;
    /**
     * Set by onClick() and cleared only when the announcement is actually sent, so it can carry
     * over several binds.
     */
    public boolean announcePending;
    /**
     * Stays null when built with the context-only constructor; the check in onBindViewHolder()
     * then skips the announcement.
     */
    public AccessibilityManager accessibilityManager;

    public RadioPreference(Context contextThemeWrapper, AttributeSet attrs, int defStyleAttr) {
        super(contextThemeWrapper, attrs, defStyleAttr);
        accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public RadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

    }

    public RadioPreference(Context context) {
        super(context);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.findViewById(R.id.radiobutton);
        if (view != null) {
            // A view that is not Checkable is left untouched.
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
                if (announcePending && accessibilityManager != null && accessibilityManager.isEnabled() &&
                        view.isEnabled()) {
                    announcePending = false;
                    // Sent with the unchecked variant, which skips the view's own test of whether
                    // accessibility is enabled; the manager was already checked above.
                    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    view.sendAccessibilityEventUnchecked(event);
                }
            }
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With restorePersistedValue false, defaultValue is unboxed, so it must be a non-null
        // Boolean.
        boolean checked = restorePersistedValue ? getPersistedBoolean(this.checked) : (Boolean) defaultValue;
        setChecked2(checked);
    }

    @Override
    public final boolean shouldDisableDependents() {
        // Unchecked always disables dependents. When checked, the decision falls to the base
        // class.
        return !checked || super.shouldDisableDependents();
    }

    @Override
    public final void onClick() {
        boolean newValue = !checked;
        // Set before callChangeListener() is consulted, so the next bind announces even a refused change.
        announcePending = true;
        if (callChangeListener(newValue)) {
            // Clicking a checked radio unchecks it, if callChangeListener() accepts.
            setChecked2(newValue);
        }
    }

    public final void setChecked2(boolean checked) {
        // Equal values return early, so nothing is persisted, dependents are not told and no
        // rebind is requested.
        if (this.checked != checked) {
            this.checked = checked;
            persistBoolean(checked);
            // Passes on the new shouldDisableDependents() result, which depends on checked.
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // 标记基类的保存方法已调用
        super.onSaveInstanceState();
        // The returned state wraps EMPTY_STATE, not the base class result, so only checked is
        // carried.
        AbsSavedState superState = AbsSavedState.EMPTY_STATE;
        if (isPersistent()) {
            // No need to save instance state for a persistent preference
            return superState;
        }
        SavedState myState = new SavedState(superState);
        myState.checked = checked;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The class must match exactly; any other state is handed to the base class.
        if (!state.getClass().equals(RadioPreference.SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState()
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Going through setChecked2() also informs dependents and asks for a rebind when the value
        // differs.
        setChecked2(myState.checked);
    }

    public static final class SavedState extends Preference.BaseSavedState {
        public boolean checked;

        public SavedState(Parcel source) {
            super(source);
            // Stored as an int with 1 for checked; any other value reads as unchecked.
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
