package androidx.emoji2.text;

import java.util.ArrayList;

import app.search.SearchCallback;

/**
 * A step posted to a handler, chosen by kind. Kind 3 (app/search2/WidgetSearchTask) hands a
 * search's results to its callback.
 */
public final class g_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public g_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
            default:
                ((SearchCallback) a).onResult((ArrayList) c, (String) b);
        }
    }
}
