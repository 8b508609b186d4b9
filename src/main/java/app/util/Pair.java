package app.util;

import android.os.Parcelable;

import app.text.StringFormatter;

/**
 * Immutable pair compared by value. Null members count as equal to each other in equals and as 0
 * in hashCode.
 */
public final class Pair<F, S>
{
    public final F first;
    public final S second;

    /**
     * Both arguments are cast to F and S unchecked, so a wrong type shows up only where a member
     * is later used as that type.
     */
    public Pair(Parcelable paramParcelable, Object paramObject)
    {
        this.first = (F) paramParcelable;
        this.second = (S) paramObject;
    }

    public final boolean equals(Object paramObject)
    {
        boolean bool = paramObject instanceof Pair;
        boolean bool1 = false;

        if (!bool)
            return false;

        Pair localPair = (Pair)paramObject;

        if ((java.util.Objects.equals(localPair.first, this.first)) && (java.util.Objects.equals(localPair.second, this.second)))
        {
            bool1 = true;
        }

        return bool1;
    }

    public final int hashCode()
    {
        Object localObject = this.first;

        int i;

        if (localObject == null) {
            i = 0;
        }
        else
        {
            i = localObject.hashCode();
        }

        localObject = this.second;

        int j;

        if (localObject == null) {
            j = 0;
        } else {
            j = localObject.hashCode();
        }

        // XOR of the member hashes. For example, hashes 6 and 3 give 5, and two members with the
        // same hash give 0.
        return i ^ j;
    }

    public final String toString()
    {
        return StringFormatter.newBuilder("Pair{").append(this.first).append(" ").append(this.second).append("}").toString();
    }
}
