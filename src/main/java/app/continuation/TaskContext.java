package app.continuation;

/**
 * The elements a task runs with, looked up by key.
 */
public interface TaskContext {
    /** The element stored under the key, or null. */
    <E> E get(Key<E> key);

    interface Key<E> {
    }
}
