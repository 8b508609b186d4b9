// Stand-in for the Cubism 2 core's .moc reader (proprietary engine, not served): the format is not decoded, every read fails.
package stream;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader {
    public int version;
    public InputStream input;

    private static IOException unsupported() { return new IOException("moc data is not decoded by this stand-in"); }

    public Object readObject() throws IOException { throw unsupported(); }

    public int readInt() throws IOException { throw unsupported(); }

    public int readCount() throws IOException { throw unsupported(); }

    public void readMarker() throws IOException { throw unsupported(); }

    public float[] readFloats() throws IOException { throw unsupported(); }

    public float[] readFloatArray() throws IOException { throw unsupported(); }

    public float readFloat() throws IOException { throw unsupported(); }

    public void align() throws IOException { throw unsupported(); }
}
