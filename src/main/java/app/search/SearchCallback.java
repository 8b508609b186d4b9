/*
 * Receives a search's results together with their query, and a completion signal.
 */
package app.search;

import java.util.ArrayList;

public abstract interface SearchCallback<T>
{
    public abstract void onComplete();

    public abstract void onResult(ArrayList results, String query);
}
