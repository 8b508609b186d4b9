package app.state;

/**
 * A named marker value; markers are compared by identity, the name is only for display.
 */
public final class StateMarker {
    public final String name;

    public StateMarker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
