/*
 * Keeps a mutable list of intents together with the context they belong to, and lets callers
 * iterate over that list directly. The nested interface supplies a parent-activity intent.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntentList implements Iterable<Intent> {
    public final ArrayList<Intent> intents;
    public final Context context;

    public IntentList(Context context) {
        ArrayList<Intent> arrayList = new ArrayList<>();
        this.intents = arrayList;
        this.context = context;
    }

    @Override
    @Deprecated
    public final Iterator<Intent> iterator() {
        return this.intents.iterator();
    }

    public interface ParentIntentProvider {
        Intent getSupportParentActivityIntent();
    }
}
