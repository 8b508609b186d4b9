/*
 * Storage that works in two separate modes, chosen by the constructor. With a max size, items is
 * an Object[] stack and size counts the pooled objects, which acquire and release use. With the
 * no-argument constructor, size is a bitmask of written slots, used by setSlot and getCapacity.
 * Each mode's methods cast items to their own array type, so calling the other mode's methods
 * fails with ClassCastException.
 */
package app.util;

public class ObjectPool
{
    public final Object items;
    public int size;

    public ObjectPool()
    {
        // Without a pool size the storage holds int slots, used by getCapacity and setSlot
        this.items = new int[10];
    }

    public ObjectPool(int maxPoolSize)
    {
        if (maxPoolSize <= 0)
            throw new IllegalArgumentException("The max pool size must be > 0");

        this.items = new Object[maxPoolSize];
    }

    public Object acquire()
    {
        Object result = null;
        int count = this.size;
        if (count > 0)
        {
            int top = count - 1;
            // Pops the most recently released object, and the slot is nulled so the pool keeps no
            // reference to it. An empty pool returns null.
            Object[] pool = (Object[])this.items;
            Object object = pool[top];
            pool[top] = null;
            count--;
            this.size = count;
            result = object;
        }
        return result;
    }

    public final int getCapacity()
    {
        // Slot 7 once it has been set, else 65535
        return (this.size & 0x80) != 0 ? ((int[])this.items)[7] : 65535;
    }

    public boolean release(Object instance)
    {
        int found = 0;
        int count;
        // Identity scan of the pooled objects; releasing the same instance twice throws.
        for (int index = 0; ; index++)
        {
            count = this.size;
            if (index >= count)
                break;
            if (((Object[])this.items)[index] != instance)
                continue;
            found = 1;
            break;
        }
        if (found != 0)
            throw new IllegalStateException("Already in the pool!");
        Object[] pool = (Object[])this.items;
        int capacity = pool.length;
        boolean stored = false;
        // A full pool returns false and keeps nothing. With max size 2 holding A and B, release(C)
        // returns false.
        if (count < capacity)
        {
            pool[count] = instance;
            this.size = (count + 1);
            stored = true;
        }
        return stored;
    }

    public final void setSlot(int index, int value)
    {
        // Indexes outside 0..9 are ignored. Example: setSlot(7, 300) sets bit 0x80, so getCapacity
        // returns 300.
        if (index >= 0)
        {
            int[] slots = (int[])this.items;
            if (index < slots.length)
            {
                // Marks the slot as set
                this.size = (1 << index | this.size);
                slots[index] = value;
            }
        }
    }
}
