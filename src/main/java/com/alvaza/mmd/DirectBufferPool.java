/*
 * Recycles direct ByteBuffers by exact capacity so large native allocations are reused rather than
 * reallocated. acquire hands out the front buffer of the matching size bucket or allocates a new
 * one. release files a buffer in its bucket, first evicting pooled buffers one at a time while the
 * idle total would pass the cap. Buffers too small to pool, or that still don't fit, have their
 * native memory freed at once through reflective cleaner calls. The buckets and counters are only
 * touched inside synchronized methods.
 */
package com.alvaza.mmd;

import android.util.Log;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class DirectBufferPool {
    private static final String TAG = "DirectBufferPool";

    /**
     * Cap on idle bytes held: 192 × 1024 × 1024 = 201,326,592.
     */
    private static final long MAX_POOL_BYTES = 192L * 1024 * 1024;

    /**
     * Released buffers under 65,536 bytes are freed instead of pooled.
     */
    private static final int MIN_POOL_BYTES = 64 * 1024;

    /**
     * Maps capacity to a FIFO of idle buffers; takes come from the front, releases go to the back.
     */
    private static final HashMap<Integer, ArrayDeque<ByteBuffer>> sBuckets = new HashMap<>();

    private static long sPooledBytes = 0;
    /**
     * Running totals of bytes allocated new versus served from the pool; only stats reads them.
     */
    private static long sMissBytes   = 0;
    private static long sHitBytes    = 0;

    /** Get a buffer of exactly `capacity` bytes. Always direct. Always cleared. */
    public static synchronized ByteBuffer acquire(int capacity) {
        // Only an exact capacity match is reused; a pooled 131,072-byte buffer won't serve a
        // 100,000-byte request.
        ArrayDeque<ByteBuffer> bucket = sBuckets.get(capacity);
        if (bucket != null && !bucket.isEmpty()) {
            ByteBuffer bb = bucket.pollFirst();
            sPooledBytes -= bb.capacity();
            sHitBytes    += bb.capacity();
            ((Buffer) bb).clear();
            return bb;
        }
        sMissBytes += capacity;
        return ByteBuffer.allocateDirect(capacity);
    }

    /** Return a buffer to the pool. Caller MUST NOT read/write it after this. */
    public static synchronized void release(ByteBuffer bb) {
        if (bb == null) return;
        if (!bb.isDirect()) return; // only pool direct buffers
        int cap = bb.capacity();
        if (cap < MIN_POOL_BYTES) {
            // Too small to bother pooling — free it right away
            freeDirect(bb);
            return;
        }
        // Enforce byte cap — evict oldest if needed
        while (sPooledBytes + cap > MAX_POOL_BYTES) {
            if (!evictOldest()) break;
        }
        // Still over only if the buffer alone exceeds the cap, since the loop stops over the cap
        // only after every bucket has been emptied.
        if (sPooledBytes + cap > MAX_POOL_BYTES) {
            Log.d(TAG, "pool full, dropped " + (cap >> 20) + "MB buffer");
            freeDirect(bb);
            return;
        }
        ((Buffer) bb).clear();
        ArrayDeque<ByteBuffer> bucket = sBuckets.get(cap);
        if (bucket == null) {
            bucket = new ArrayDeque<>();
            sBuckets.put(cap, bucket);
        }
        bucket.addLast(bb);
        sPooledBytes += cap;
    }

    /** Free the oldest buffer from any bucket. Returns true if something was freed. */
    private static boolean evictOldest() {
        // HashMap order is unspecified, so the victim is the front of whichever non-empty bucket
        // iterates first, not the globally oldest buffer.
        for (Map.Entry<Integer, ArrayDeque<ByteBuffer>> e : sBuckets.entrySet()) {
            ArrayDeque<ByteBuffer> db = e.getValue();
            if (db.isEmpty()) continue;
            ByteBuffer bb = db.pollFirst();
            sPooledBytes -= bb.capacity();
            // Removing mid-iteration raises no ConcurrentModificationException because the method
            // returns before the iterator advances.
            if (db.isEmpty()) sBuckets.remove(e.getKey());
            freeDirect(bb);
            return true;
        }
        return false;
    }

    /** Free a direct buffer's native memory through reflection. */
    private static void freeDirect(ByteBuffer bb) {
        if (bb == null || !bb.isDirect()) return;
        try {
            // Preferred path: sun.misc.Unsafe.invokeCleaner
            Class<?> unsafeCls = Class.forName("sun.misc.Unsafe");
            Field f = unsafeCls.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            java.lang.reflect.Method invoke = unsafeCls.getMethod("invokeCleaner", ByteBuffer.class);
            invoke.invoke(unsafe, bb);
        } catch (Throwable t) {
            // Fallback path: bb.cleaner().clean() via sun.nio.ch.DirectBuffer
            try {
                Class<?> dbCls = Class.forName("sun.nio.ch.DirectBuffer");
                java.lang.reflect.Method cleaner = dbCls.getMethod("cleaner");
                Object c = cleaner.invoke(bb);
                if (c != null) {
                    c.getClass().getMethod("clean").invoke(c);
                }
            } catch (Throwable ignored) {
                // Can't free — let GC handle when bb becomes unreachable.
            }
        }
    }

    /**
     * Output looks like pooled=12MB [65536Bx3] hit=40MB miss=8MB; the >> 20 shifts truncate byte
     * totals to whole MiB.
     */
    public static synchronized String stats() {
        StringBuilder sb = new StringBuilder();
        sb.append("pooled=").append(sPooledBytes >> 20).append("MB");
        for (Map.Entry<Integer, ArrayDeque<ByteBuffer>> e : sBuckets.entrySet()) {
            sb.append(" [")
              .append(e.getKey())
              .append('B')
              .append('x')
              .append(e.getValue().size())
              .append(']');
        }
        sb.append(" hit=").append(sHitBytes >> 20).append("MB");
        sb.append(" miss=").append(sMissBytes >> 20).append("MB");
        return sb.toString();
    }
}
