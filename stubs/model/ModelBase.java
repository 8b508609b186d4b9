// Stand-in for the Cubism 2 core's model (proprietary engine, not served): checks the .moc header, keeps parameters, draws nothing.
package model;

public abstract class ModelBase {
    public static class Canvas {
        /**
         * Fixed at 1000 here; the real core reads the canvas size from the loaded .moc.
         */
        public float getCanvasWidth() { return 1000f; }
        public float getCanvasHeight() { return 1000f; }
    }

    public RenderContext context = new RenderContext();
    public RenderContext renderContext = context;
    public Canvas canvas = new Canvas();

    /** A Cubism 2 .moc starts with "moc". */
    public static boolean isMoc(byte[] data) {
        return data != null && data.length > 4 && data[0] == 'm' && data[1] == 'o' && data[2] == 'c';
    }

    public abstract void draw();

    /**
     * Empty here, unlike the real core, which applies the parameters to the model's shapes.
     */
    public void update() {
    }

    public float getCanvasWidth() { return canvas.getCanvasWidth(); }

    public float getCanvasHeight() { return canvas.getCanvasHeight(); }

    public int indexOfId(String id) { return -1; }

    public float getParam(String id) { return context.params[context.indexOfParam(id)]; }

    public void setParam(float value, String id) { context.params[context.indexOfParam(id)] = value; }

    public void addToParam(String id, float value, float weight) { context.params[context.indexOfParam(id)] += value * weight; }

    public void multParam(String id, float value, float weight) {
        int i = context.indexOfParam(id);
        context.params[i] *= 1f + (value - 1f) * weight;
    }

    public void setPartOpacity(float opacity, int partsIndex) {
        if (partsIndex >= 0 && partsIndex < context.partsOpacity.length) context.partsOpacity[partsIndex] = opacity;
    }

    public void saveParam() { context.savedParams = context.params.clone(); }

    public void loadParam() { System.arraycopy(context.savedParams, 0, context.params, 0, Math.min(context.savedParams.length, context.params.length)); }
}
