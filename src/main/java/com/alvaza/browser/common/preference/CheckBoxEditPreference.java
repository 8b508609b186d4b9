/*
 * Preference row that combines a toggle, stored as this preference's own boolean, with an optional
 * text field whose string is saved under a separate key in the same SharedPreferences.
 * readAttributes() sets that key, the default text, an optional numeric range and prefix, and the
 * input limits. onBindViewHolder() applies them to the row and hands edits to EditFocusListener
 * and EditActionListener. commitText() validates the text, keeps it in currentValue and writes it
 * under key, and row clicks flip checked through onClick().
 */
package com.alvaza.browser.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;

import app.util2.Clock2;

import util.EditTextUtils;

import com.dahai.browser.R;

import x3.EditActionListener;

import x3.EditFocusListener;

import androidx.preference.PreferenceViewHolder;

/**
 * Description： 复选框编辑框一体的预设
 */
public class CheckBoxEditPreference extends Preference {
    public boolean checked;
    /**
     * Separate from getKey(), because it names where the text is stored. When it is null, the text
     * field is hidden and commitText() writes nothing.
     */
    public String key;
    public String prefix;
    public String defaultValue = "10";
    /**
     * Starts as "10" and is reset in readAttributes() to the attribute default when one is given.
     */
    public String currentValue = defaultValue;
    /**
     * A value of -1 means the Android attribute was not given; onBindViewHolder() then leaves it alone.
     */
    public int horizontalMargin = -1;
    public int inputType = -1;
    public int maxLength = -1;
    /**
     * These bounds are checked by commitText() only for number input. The defaults accept every
     * int.
     */
    public int minValue = Integer.MIN_VALUE, maxValue = Integer.MAX_VALUE;

    public CheckBoxEditPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public CheckBoxEditPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, Clock2.VALUE_TEXT_ATTRS);
        key = a.getString(4);
        String dft = a.getString(0);
        if (dft != null) defaultValue = dft;
        currentValue = defaultValue;
        minValue = a.getInt(2, Integer.MIN_VALUE);
        maxValue = a.getInt(1, Integer.MAX_VALUE);
        prefix = a.getString(3);
        a.recycle();

        // Read Android attributes
        a = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.layout_marginLeft,
                        android.R.attr.maxLength,
                        android.R.attr.inputType,
                });
        // The indexes follow the order of the array above: 0 is the left margin, 1 maxLength and 2
        // inputType. A value of -1 marks an absent attribute.
        horizontalMargin = a.getDimensionPixelSize(0, -1);
        inputType = a.getInt(2, -1);
        maxLength = a.getInt(1, -1);
        a.recycle();
    }

    public final void commitText(EditText text) {
        String value = EditTextUtils.getText(text);
        // Range checks apply only when the input class is number. Empty text skips them and is
        // saved as it is.
        if (!value.isEmpty() && inputType >= 0 && (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            try {
                int num = Integer.parseInt(value);
                // An out-of-range or unparsable number clears the text, so 150 with maxValue 100
                // becomes an empty string, which is still stored.
                if (num < minValue || num > maxValue) value = "";
            } catch (NumberFormatException e) {
                value = "";
            }
        }

        currentValue = value;
        // Writes the checked value back so the field shows exactly what was saved.
        text.setText(value);

        if (key != null) {
            // Nothing is written while the preference is not attached to a manager.
            SharedPreferences sharedPreferences = getPreferenceManager() != null ?
                    getPreferenceManager().getSharedPreferences() : null;
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(key, value).apply();
            }
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (horizontalMargin >= 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (params != null) {
                // One margin value is applied to both sides, and only the left attribute is read.
                params.rightMargin = params.leftMargin = horizontalMargin;
                holder.itemView.setLayoutParams(params);
            }
        }

        CheckBox checkBox = (CheckBox) holder.findViewById(android.R.id.checkbox);
        if (checkBox != null) checkBox.setChecked(checked);

        if (prefix != null) {
            TextView prefixView = (TextView) holder.findViewById(R.id.recovery_num_prefix);
            if (prefixView != null) prefixView.setText(prefix);
        }

        EditText editText = (EditText) holder.findViewById(R.id.recovery_num_edit);
        if (editText != null) {
            // With no key there is nowhere to store the text, so the field is hidden.
            if (key == null) {
                editText.setVisibility(View.GONE);
            } else {
                editText.setVisibility(View.VISIBLE);
                if (inputType >= 0) editText.setInputType(inputType);
                if (maxLength >= 0)
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                editText.setPaintFlags(editText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Each bind resets the field to the last committed text, replacing anything that
                // was not committed.
                editText.setText(currentValue);
                editText.setOnFocusChangeListener(new EditFocusListener(this, editText));
                editText.setOnEditorActionListener(new EditActionListener(this, editText));
            }
        }
    }

    @Override
    public final void onClick() {
        boolean newValue = !checked;
        // The toggle is dropped entirely when callChangeListener(newValue) returns false.
        if (!callChangeListener(newValue)) return;

        if (checked != newValue) {
            checked = newValue;
            persistBoolean(newValue);
            notifyChanged();
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // The persisted boolean wins. The fallback is the attribute default, or the current
        // checked value when the default is not a Boolean.
        boolean newValue = getPersistedBoolean(defaultValue instanceof Boolean ? (Boolean) defaultValue : checked);

        if (checked != newValue) {
            checked = newValue;
            persistBoolean(newValue);
            notifyChanged();
        }

        if (key != null) {
            SharedPreferences sharedPreferences = getPreferenceManager() != null ?
                    getPreferenceManager().getSharedPreferences() : null;
            if (null != sharedPreferences) {
                // Loads the saved text, or defaultValue when nothing is stored under key.
                this.currentValue = sharedPreferences.getString(key, this.defaultValue);
            }
        }
    }
}
