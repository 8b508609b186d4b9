package app.search2;

import java.util.List;

/**
 * The sheet a widget search runs in: it switches to its search mode while there is text, and shows
 * the results.
 */
public interface SearchCallbacks {
    void enterSearchMode();

    void exitSearchMode();

    void onSearchResults(List results);
}
