package androidx.lifecycle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The ad-block filter store: one file per name in directory a (filesDir/filter_data), holding the
 * rule text of one filter list.
 */
public final class q_2 {
    public final File a;

    public q_2(File dir) {
        this.a = dir;
    }

    /**
     * The stored bytes, or an empty array when the name has no file or it cannot be read.
     */
    public final byte[] c(String name) {
        try {
            return Files.readAllBytes(new File(a, name).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public final boolean write(String name, byte[] data) {
        try {
            a.mkdirs();
            Files.write(new File(a, name).toPath(), data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void delete(String name) {
        new File(a, name).delete();
    }
}
