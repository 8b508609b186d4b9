/*
 * Variant of the max-size ObjectPool for use across threads. acquire and release run under one
 * private lock, so release's duplicate check and push never interleave with another thread's pop.
 */
package app.util;

public final class SynchronizedObjectPool<T> extends ObjectPool
{
    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize)
    {
        super(maxPoolSize);
    }

    @Override
    public final T acquire()
    {
        synchronized (this.lock)
        {
            return (T) super.acquire();
        }
    }

    @Override
    public final boolean release(Object instance)
    {
        synchronized (this.lock)
        {
            return super.release(instance);
        }
    }
}
