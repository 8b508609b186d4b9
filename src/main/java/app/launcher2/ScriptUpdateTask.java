package app.launcher2;

import java.util.List;
import java.util.function.Consumer;

/**
 * An item consumer chosen by kind; kind 0 collects each item into target, a List.
 */
public final class ScriptUpdateTask implements Consumer {
    public final int kind;
    public final Object target;

    public ScriptUpdateTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object item) {
        ((List) target).add(item);
    }
}
