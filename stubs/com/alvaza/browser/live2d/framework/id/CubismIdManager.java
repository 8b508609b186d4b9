// Stand-in for the Cubism framework's id registry (engine code, not served).
package com.alvaza.browser.live2d.framework.id;

import java.util.HashMap;
import java.util.Map;

public class CubismIdManager {
    private final Map<String, CubismId> ids = new HashMap<>();

    public synchronized CubismId getId(String name) {
        CubismId id = ids.get(name);
        if (id == null) {
            id = new CubismId(name == null ? "" : name);
            ids.put(id.getString(), id);
        }
        return id;
    }
}
