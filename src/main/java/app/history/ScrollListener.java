/*
 * Receives a new scroll position together with the previous one.
 */
package app.history;

public interface ScrollListener {
    void onScrollChanged(int left, int top, int oldLeft, int oldTop);
}
