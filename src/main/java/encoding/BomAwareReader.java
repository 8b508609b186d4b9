/*
 * Wraps a byte stream as a character Reader whose charset is picked by peeking at the first bytes
 * for a byte order mark. The constructor reads up to four bytes and matches them against the
 * UTF-8, UTF-16 and UTF-32 marks. It pushes back each byte that is not part of a matched mark,
 * then builds an InputStreamReader over the pushback stream. read and close only delegate to that
 * reader.
 */
package encoding;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

import lombok.SneakyThrows;

public final class BomAwareReader extends Reader {

    public final InputStreamReader decoder;

    @SneakyThrows
    public BomAwareReader(final InputStream inputStream, final String fallbackCharset) {
        final byte[] buffer = new byte[4];

        // A capacity of 4 matches the most bytes read here, so every peeked byte can be pushed
        // back.
        final PushbackInputStream pushbackStream = new PushbackInputStream(inputStream, 4);

        final int readLength = pushbackStream.read(buffer, 0, 4);

        int byteOrderMarkLength = 0;

        String encoding;

        if (readLength >= 3 && (buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF)) {

            encoding = "UTF-8";
            byteOrderMarkLength = 3;
        } else if (readLength >= 2 && (buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF)) {

            encoding = "UTF-16BE";
            byteOrderMarkLength = 2;
        } else if (readLength >= 4 && (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE && buffer[2] == (byte) 0x00 && buffer[3] == (byte) 0x00)) {

            // FF FE 00 00 must be tested before the two-byte FF FE case below, or a UTF-32LE
            // stream would be decoded as UTF-16LE.
            encoding = "UTF-32LE";
            byteOrderMarkLength = 4;
        } else if (readLength >= 2 && (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE)) {

            encoding = "UTF-16LE";
            byteOrderMarkLength = 2;
        } else if (readLength >= 4 && (buffer[0] == (byte) 0x00 && buffer[1] == (byte) 0x00 && buffer[2] == (byte) 0xFE && buffer[3] == (byte) 0xFF)) {

            encoding = "UTF-32BE";
            byteOrderMarkLength = 4;
        } else {

            encoding = fallbackCharset;
        }

        //排除bom
        final int remainder = readLength - byteOrderMarkLength;
        // With no mark, remainder equals readLength, so all bytes go back. For EF BB BF 41, 4
        // minus 3 leaves one byte, 0x41 at index 3, to push back. At end of stream readLength is
        // -1 and nothing is unread.
        if (remainder > 0)
            pushbackStream.unread(buffer, byteOrderMarkLength, remainder);
        else if (remainder < -1)
            pushbackStream.unread(buffer, 0, 0);

        // A null fallback with no mark makes the reader use the platform default charset.
        if (encoding == null) {
            this.decoder = new InputStreamReader(pushbackStream);
        } else {
            this.decoder = new InputStreamReader(pushbackStream, encoding);
        }
    }

    @Override
    @SneakyThrows
    public final int read(final char[] cbuf, final int off, final int len) {
        return decoder.read(cbuf, off, len);
    }

    @Override
    @SneakyThrows
    public final void close() {
        decoder.close();
    }

}
