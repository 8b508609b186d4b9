// Stand-in for the Cubism framework's parameter/part id (engine code, not served).
package com.alvaza.browser.live2d.framework.id;

public class CubismId {
    private final String id;

    public CubismId(String id) { this.id = id; }

    public String getString() { return id; }

    @Override public boolean equals(Object o) { return o instanceof CubismId && ((CubismId) o).id.equals(id); }

    @Override public int hashCode() { return id.hashCode(); }

    @Override public String toString() { return id; }
}
