// Stand-in for the Cubism 2 core's per-drawable state (proprietary engine, not served).
package filter;

public class FilterState {
    public float scale = 1f;
    public boolean available = true;
}
