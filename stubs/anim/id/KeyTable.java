// Stand-in for the Cubism 2 core's deformer key id (proprietary engine, not served).
package anim.id;

public class KeyTable {
    public final String name;

    public KeyTable(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
