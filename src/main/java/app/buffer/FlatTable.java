/*
 * Locates a table inside a ByteBuffer and reads field offsets from that table's vtable. init must
 * run before getOffset, because getOffset reads the buffer and positions that init stores.
 */
package app.buffer;

import androidx.activity.n_2;

import java.nio.ByteBuffer;

public class FlatTable {
    public int offset;
    public int tableOffset;
    public ByteBuffer buffer;
    public int vtableLength;

    public FlatTable() {
        // Creates the shared instance on first use.
        if (n_2.S0 == null) {
            n_2.S0 = new n_2();
        }
    }

    public final int getOffset(int vtableOffset) {
        // Example: with vtableLength 8, a vtableOffset of 8 or more returns 0 without reading the
        // buffer. A smaller offset returns the short at tableOffset + vtableOffset.
        return vtableOffset < vtableLength ? buffer.getShort(tableOffset + vtableOffset) : 0;
    }

    public final void init(int i, ByteBuffer byteBuffer) {
        buffer = byteBuffer;
        if (byteBuffer != null) {
            offset = i;
            // The int stored at the table start is a signed distance back to the vtable. For
            // example, an offset of 100 holding 12 gives tableOffset 88.
            tableOffset = i - byteBuffer.getInt(i);
            vtableLength = this.buffer.getShort(this.tableOffset);
            return;
        }
        offset = 0;
        tableOffset = 0;
        vtableLength = 0;
    }
}
