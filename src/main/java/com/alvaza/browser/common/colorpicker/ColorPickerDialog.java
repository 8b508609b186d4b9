/*
 * Edits a colour as hue, saturation, brightness and opacity. onCreate loads the starting colour
 * into the sliders. Each slider change runs update, which rebuilds the ARGB value and shows it in
 * the preview and as hex, and OK passes that same value to the listener.
 */
package com.alvaza.browser.common.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

import app.color.ColorSwatch;
import color.EditTextUtils;

/**
 * Colour picker popup: hue, saturation, brightness and (with showAlphaSlider) opacity sliders
 * start at color; the preview and hex text follow them, and OK hands the colour to the listener.
 */
public class ColorPickerDialog extends CenterPopupView implements SeekBar.OnSeekBarChangeListener {
    /** Kind of picker; 0 is the slider picker, the only kind built. */
    public int dialogType;
    public boolean showAlphaSlider;
    public ColorSwatch color;
    EditTextUtils listener;
    SeekBar hue;
    SeekBar saturation;
    SeekBar value;
    SeekBar alpha;
    ColorPanelView preview;
    TextView hexText;

    public ColorPickerDialog(Context context) {
        super(context);
        // Inflating in the constructor means the layout's views exist before onCreate looks them
        // up.
        addInnerContent();
    }

    public void setColorPickerDialogListener(EditTextUtils listener) {
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_color_picker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hue = findViewById(R.id.sb_hue);
        saturation = findViewById(R.id.sb_saturation);
        value = findViewById(R.id.sb_value);
        alpha = findViewById(R.id.sb_alpha);
        preview = findViewById(R.id.color_preview);
        hexText = findViewById(R.id.tv_color_hex);
        int argb = color == null ? Color.WHITE : color.hex;
        float[] hsv = new float[3];
        Color.colorToHSV(argb, hsv);
        // Hue is kept as whole degrees, and saturation and brightness as whole percent;
        // currentColor divides the last two by 100 again.
        hue.setProgress(Math.round(hsv[0]));
        saturation.setProgress(Math.round(hsv[1] * 100));
        value.setProgress(Math.round(hsv[2] * 100));
        // A hidden opacity slider stays at 255, so the chosen colour is then always opaque.
        alpha.setProgress(showAlphaSlider ? Color.alpha(argb) : 255);
        alpha.setVisibility(showAlphaSlider ? View.VISIBLE : View.GONE);
        // Listeners are attached only after the bars have their starting values, so those
        // setProgress calls do not each run update; the single update call below does it.
        for (SeekBar bar : new SeekBar[]{hue, saturation, value, alpha}) {
            bar.setOnSeekBarChangeListener(this);
        }
        update();
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorSelected(ColorSwatch.ofHex(currentColor()));
            }
            dismiss();
        });
    }

    int currentColor() {
        // The opacity bar's progress becomes the alpha byte: progress 128 with hue 0 and 100, 100
        // gives 0x80FF0000.
        return Color.HSVToColor(alpha.getProgress(), new float[]{hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f});
    }

    void update() {
        int argb = currentColor();
        preview.setColor(ColorSwatch.ofHex(argb));
        // %08X writes all eight hex digits, alpha first, for example #80FF0000.
        hexText.setText(String.format("#%08X", argb));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        update();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
