/*
 * Scans a JPEG stream segment by segment for the APP1 Exif block and returns the orientation entry
 * from its first image directory. It returns -1 when that fails at any step. Bytes are consumed as
 * they are read and the stream is never closed, so the caller owns it, and a second call continues
 * where the first stopped. Any exception, checked or not, is rethrown unchanged through
 * sneakyThrow.
 */
package image;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the Exif orientation tag from a JPEG stream.
 */
public final class ExifOrientationReader {

    public static final class StreamHolder {
        public final InputStream stream;

        public StreamHolder(InputStream stream) {
            this.stream = stream;
        }
    }

    public final StreamHolder source;

    public ExifOrientationReader(InputStream stream) {
        this.source = new StreamHolder(stream);
    }

    public static final byte[] exifHeader = "Exif\0\0".getBytes(Charset.forName("UTF-8"));

    // byte size of each Exif data format, indexed by format id
    public static final int[] bytesPerFormat = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

    public final int readOrientation() {
        try {
            StreamHolder holder = source;
            // The two bytes are read as a big-endian 16-bit value, so FF D8 gives 0xFFD8.
            int currentByte = ((holder.stream.read() << 8) & 0xFFFF) | (holder.stream.read() & 0xFF);

            // JPEG start of image, or TIFF "MM" / "II" byte order mark
            if (((currentByte & 0xFFD8) != 0xFFD8) && (0x4D4D != currentByte) && (0x4949 != currentByte)) {
                return -1;
            }

            int segmentLength;
            while (true) {
                // every segment starts with 0xFF
                if ((short) (holder.stream.read() & 0xFF) == 0xFF) {
                    short marker = (short) (holder.stream.read() & 0xFF);
                    // start of scan and end of image stop the search
                    if (marker != 0xDA && marker != 0xD9) {
                        // The length field counts its own two bytes, so 00 10 gives 16 - 2 = 14
                        // payload bytes.
                        segmentLength = (((holder.stream.read() << 8) & 0xFF00) |
                                (holder.stream.read() & 0xFF)) - 2;

                        // APP1 segment holds the Exif data
                        if (marker == 0xE1) {
                            break;
                        }

                        // Other segments are skipped. skip may return 0, so a single byte is read
                        // to tell a stalled skip from end of stream.
                        long length = segmentLength;
                        long skipped = 0;
                        if (length >= 0) {
                            long remaining = length;
                            while (remaining > 0) {
                                long bytesSkipped = holder.stream.skip(remaining);
                                if (bytesSkipped <= 0) {
                                    if (holder.stream.read() == -1)
                                        break;
                                    bytesSkipped = 1;
                                }
                                remaining -= bytesSkipped;
                            }
                            skipped = length - remaining;
                        }
                        // A negative length, or a skip cut short by end of stream, leaves skipped
                        // unequal to length and ends the search with -1; a length of exactly 0
                        // continues.
                        if (skipped == length) {
                            continue;
                        }
                    }
                }
                segmentLength = -1;
                break;
            }
            if (-1 == segmentLength) return -1;

            byte[] array = new byte[segmentLength];
            int remaining = segmentLength;
            while (remaining > 0) {
                int read = holder.stream.read(array, array.length - remaining, remaining);
                // end of stream
                if (read == -1)
                    break;
                remaining -= read;
            }

            // only parse a fully read segment
            if (array.length - remaining == array.length) {
                // The segment must be longer than the 6-byte header and begin with it; the TIFF
                // data follows at index 6.
                boolean bgn = array.length > exifHeader.length;
                if (bgn) {
                    for (int i = 0; i < exifHeader.length; i++) {
                        if (array[i] != exifHeader[i]) {
                            bgn = false;
                            break;
                        }
                    }
                } if (bgn) {
                    ByteBuffer buf = (ByteBuffer) ((Buffer)
                        ByteBuffer.wrap(array)
                            .order(ByteOrder.BIG_ENDIAN)).limit(array.length);
                    // "MM" (19789) is big endian, "II" (18761) little endian
                    int curr = buf.getShort(6);
                    buf.order(curr == 19789 ? ByteOrder.BIG_ENDIAN : (
                            curr == 18761 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN));

                    // IFD0 offset
                    int offset = buf.getInt(10) + 6;
                    // number of IFD entries
                    int ifdCnt = buf.getShort(offset);

                    // Offsets in the TIFF data count from its start at index 6, hence the +6 and
                    // the field read at 6 + 4 = 10. An IFD0 offset of 8 puts the entry count at
                    // index 14 and entry 1 at 14 + 2 + 12 = 28.
                    for (int i = 0; i < ifdCnt; i++) {
                        // each entry is 12 bytes, after the 2-byte count
                        int entry = i * 12 + (offset + 2);
                        // 274 is the orientation tag
                        if (buf.getShort(entry) != 274)
                            continue;
                        // Format ids outside 1 to 12 would fall off the bytesPerFormat table.
                        int type = buf.getShort(entry + 2);
                        if (type < 1 || type > 12) {
                            continue;
                        } int count = buf.getInt(entry + 4);
                        if (count < 0) {
                            continue;
                        } int size = count * bytesPerFormat[type];
                        // In TIFF, values over 4 bytes are stored at an offset rather than inline.
                        // A single SHORT (type 3, count 1) is 2 bytes and passes.
                        if (size > 4) {
                            continue;
                        }
                        // The value sits in the entry's last four bytes and is read here as a
                        // 16-bit short.
                        int start = entry + 8;
                        // Skips entries whose value would run past the buffer. A count large
                        // enough to overflow size to a negative number is rejected here too.
                        if (start < 0 || start > buf.remaining() ||
                            size < 0 || size + start > buf.remaining()) {
                            continue;
                        } return buf.getShort(start);
                    }
                }
            }

            // No matching entry, a short or non-Exif segment, or an unfinished read all end here.
            return -1;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so any Throwable is thrown as is without the caller declaring it.
     * The method never returns; its RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
