// Stand-in for the Cubism 2 core's interned part id (proprietary engine, not served).
package ids;

import java.util.HashMap;
import java.util.Map;

public class PartsId {
    private static final Map<String, PartsId> ids = new HashMap<>();
    private final String id;

    private PartsId(String id) { this.id = id; }

    public static synchronized PartsId getId(String id) {
        PartsId p = ids.get(id);
        if (p == null) ids.put(id, p = new PartsId(id));
        return p;
    }

    @Override public String toString() { return id; }
}
