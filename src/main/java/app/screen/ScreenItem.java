/*
 * Holds one screen entry for the navigation list: its id, label, icon name, three icon flags and a
 * background swatch. toString serialises these seven fields into a JSON object string.
 */
package app.screen;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.color.ColorPalette;
import app.color.ColorSwatch;

public final class ScreenItem {
    public static String KEY_SCREEN_LIST = "screenList";

    public boolean iconCircle = false;

    public boolean iconFlipHorizontal = false;
    public boolean iconFromCrop = false;
    /**
     * Defaults to the swatch that ColorPalette returns for color int -1 (0xFFFFFFFF).
     */
    public ColorSwatch bgColor = ColorPalette.findByHex(-1);
    public String iconName;
    public String name;
    public int screenId;

    static {
        new LinkedHashMap();
    }

    public ScreenItem() {
    }

    @Override
    public String toString() {
        JSONObject jSONObject = new JSONObject();
        // A JSONException is only printed. toString still returns a string holding the fields that
        // were put before the failure.
        try {
            jSONObject.put("screenId", this.screenId);
            jSONObject.put("name", this.name);
            jSONObject.put("iconName", this.iconName);
            jSONObject.put("iconFlipHorizontal", this.iconFlipHorizontal);
            jSONObject.put("iconFromCrop", this.iconFromCrop);
            jSONObject.put("iconCircle", this.iconCircle);
            jSONObject.put("bgColor", this.bgColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Only the id, label and icon name are set here, so the flags stay false and bgColor keeps its
     * default swatch.
     */
    public ScreenItem(String name, int screenId, String iconName) {
        this.screenId = screenId;
        this.name = name;
        this.iconName = iconName;
    }
}
