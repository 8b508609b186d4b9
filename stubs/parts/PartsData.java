// Stand-in for the Cubism 2 core's part data (proprietary engine, not served).
package parts;

public class PartsData {
    public static class DataTarget {
        public float weight = 1f;
    }
}
