package app.search2;

/**
 * Contract for a search component that is initialised with a popup data source and callbacks.
 */
public interface SearchHandler {
    void initialize(com.android.launcher3.popup.PopupDataSource popup, SearchCallbacks callbacks);

    boolean isActive();

    void start();

    void reset();
}
