package app.search;

/**
 * A search for a query string that reports through the supplied callback.
 */
public abstract interface SearchTask<T>
{
    public abstract void cancel(boolean paramBoolean);

    public abstract void start(String paramString, SearchCallback<T> paramSearchCallback);
}
