package color;

import app.color.ColorSwatch;

/**
 * Receives the colour chosen in a ColorPickerDialog.
 */
public interface EditTextUtils {
    void onColorSelected(ColorSwatch color);
}
