// Stand-in for the Cubism 2 core's serializable interface (proprietary engine, not served).
package stream;

import java.io.IOException;

public interface CurveSampler {
    void readV2(StreamReader reader) throws IOException;
}
