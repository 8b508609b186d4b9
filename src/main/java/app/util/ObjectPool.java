package app.util;

/**
 * Stack of pooled objects in items, with size counting the filled slots from index 0. With the
 * no-argument constructor, items holds ints instead and size is a bit mask of set slots.
 */
public class ObjectPool
{
    public final Object items;
    public int size;

    public ObjectPool()
    {
        // Without a pool size the storage holds int slots, used by getCapacity and setSlot
        this.items = new int[10];
    }

    public ObjectPool(int paramInt)
    {
        // A pool of size 0 could never store anything, so non-positive sizes are refused.
        if (paramInt <= 0)
            throw new IllegalArgumentException("The max pool size must be > 0");

        this.items = new Object[paramInt];
    }

    /**
     * Returns the most recently released object, or null when empty. The slot is cleared so the
     * pool no longer references the object.
     */
    public Object acquire()
    {
        Object localObject = null;
        int i = this.size;
        if (i > 0)
        {
            int j = i - 1;
            Object[] arrayOfObject = (Object[])this.items;
            Object obj = arrayOfObject[j];
            arrayOfObject[j] = null;
            i--;
            this.size = i;
            localObject = obj;
        }
        return localObject;
    }

    public final int getCapacity()
    {
        // Slot 7 once it has been set, else 65535
        return (this.size & 0x80) != 0 ? ((int[])this.items)[7] : 65535;
    }

    /**
     * Objects are compared by identity. A second release of the same object throws, and a full
     * pool returns false without storing.
     */
    public boolean release(Object paramObject)
    {
        int i = 0;
        int k;
        for (int j = 0; ; j++)
        {
            k = this.size;
            if (j >= k)
                break;
            if (((Object[])this.items)[j] != paramObject)
                continue;
            i = 1;
            break;
        }
        if (i != 0)
            throw new IllegalStateException("Already in the pool!");
        Object[] arrayOfObject = (Object[])this.items;
        int l = arrayOfObject.length;
        boolean bool = false;
        if (k < l)
        {
            arrayOfObject[k] = paramObject;
            this.size = (k + 1);
            bool = true;
        }
        return bool;
    }

    /**
     * Indexes outside the array are ignored. For example, setSlot(7, 320) sets bit 0x80, so
     * getCapacity then returns 320.
     */
    public final void setSlot(int paramInt1, int paramInt2)
    {
        if (paramInt1 >= 0)
        {
            int[] arrayOfInt = (int[])this.items;
            if (paramInt1 < arrayOfInt.length)
            {
                // Marks the slot as set
                this.size = (1 << paramInt1 | this.size);
                arrayOfInt[paramInt1] = paramInt2;
            }
        }
    }
}
