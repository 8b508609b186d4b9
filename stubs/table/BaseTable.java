// Stand-in for the Cubism 2 core's named id table (proprietary engine, not served).
package table;

import java.util.HashMap;
import java.util.Map;

public class BaseTable {
    public static BaseTable dstBase;
    public static final Map<String, Object> instances = new HashMap<>();
    public final String name;

    public BaseTable(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
