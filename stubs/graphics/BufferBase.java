// Stand-in for the Cubism 2 core's draw-buffer base (proprietary engine, not served): texture slots only.
package graphics;

import java.util.ArrayList;
import java.util.List;

public abstract class BufferBase {
    public static class Slot {
    }

    public List<Slot> slots = new ArrayList<>();
}
