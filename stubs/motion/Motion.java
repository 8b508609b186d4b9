// Stand-in for the Cubism 2 core's motion (proprietary engine, not served): .mtn frame count and fps for timing, expression params for blending.
package motion;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import model.ModelBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class Motion {
    private int fadeInMs = 1000, fadeOutMs = 1000;
    private long durationMs = -1;
    private final List<String[]> params = new ArrayList<>();

    /** A .mtn text motion: its length is the longest value line at its $fps (30 by default). */
    public static Motion loadMotion(byte[] data) {
        Motion m = new Motion();
        int fps = 30, frames = 0;
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("$fps=")) {
                try { fps = Integer.parseInt(line.substring(5).trim()); } catch (NumberFormatException ignored) { }
            } else if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("$") && line.contains("=")) {
                frames = Math.max(frames, line.split(",").length);
            }
        }
        m.durationMs = fps > 0 ? frames * 1000L / fps : 0;
        return m;
    }

    /** An expression json: {"params":[{"id","val","calc":"add|mult|set"}]}; null when not json. */
    public static Motion loadExpression(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            Motion m = new Motion();
            m.fadeInMs = json.optInt("fade_in", 500);
            m.fadeOutMs = json.optInt("fade_out", 500);
            JSONArray a = json.optJSONArray("params");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                m.params.add(new String[] {p.getString("id"), String.valueOf(p.optDouble("val", 0)), p.optString("calc", "add")});
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    public void setFadeIn(int ms) { fadeInMs = ms; }

    public void setFadeOut(int ms) { fadeOutMs = ms; }

    public int getFadeIn() { return fadeInMs; }

    public int getFadeOut() { return fadeOutMs; }

    /** Milliseconds, or -1 for an expression, which holds until replaced. */
    public long getDurationMs() { return params.isEmpty() ? durationMs : -1; }

    public void updateParam(ModelBase model) {
        for (String[] p : params) {
            float v = Float.parseFloat(p[1]);
            if ("mult".equals(p[2])) model.multParam(p[0], v, 1f);
            else if ("set".equals(p[2])) model.setParam(v, p[0]);
            else model.addToParam(p[0], v, 1f);
        }
    }
}
