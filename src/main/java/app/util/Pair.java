/*
 * Immutable two-value holder with value equality. equals compares both members with
 * Objects.equals. hashCode XORs their hashes, counting null as 0, so equal pairs hash alike.
 */
package app.util;

import android.os.Parcelable;

import app.text.StringFormatter;

public final class Pair<F, S>
{
    public final F first;
    public final S second;

    /**
     * first must be a Parcelable, and both values are cast unchecked to F and S.
     */
    public Pair(Parcelable first, Object second)
    {
        this.first = (F) first;
        this.second = (S) second;
    }

    public final boolean equals(Object other)
    {
        boolean isPair = other instanceof Pair;
        boolean equal = false;

        if (!isPair)
            return false;

        Pair pair = (Pair)other;

        if ((java.util.Objects.equals(pair.first, this.first)) && (java.util.Objects.equals(pair.second, this.second)))
        {
            equal = true;
        }

        return equal;
    }

    public final int hashCode()
    {
        Object member = this.first;

        int firstHash;

        if (member == null) {
            firstHash = 0;
        }
        else
        {
            firstHash = member.hashCode();
        }

        member = this.second;

        int secondHash;

        if (member == null) {
            secondHash = 0;
        } else {
            secondHash = member.hashCode();
        }

        // With XOR, swapped pairs share a hash: (a, b) and (b, a) collide, and (x, x) hashes to 0.
        return firstHash ^ secondHash;
    }

    public final String toString()
    {
        return StringFormatter.newBuilder("Pair{").append(this.first).append(" ").append(this.second).append("}").toString();
    }
}
