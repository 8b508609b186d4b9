/*
 * Starts a search for a query that reports to a callback, and cancels it.
 */
package app.search;

public abstract interface SearchTask<T>
{
    public abstract void cancel(boolean interruptIfRunning);

    public abstract void start(String query, SearchCallback<T> callback);
}
