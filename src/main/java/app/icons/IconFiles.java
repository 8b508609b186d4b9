package app.icons;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* Inline "data:image/...;base64," icons. */
public final class IconFiles {

    public static boolean isBase64Image(String url) {
        return url != null && url.startsWith("data:image") && url.contains(";base64,");
    }

    /* Decodes the data url into the file; a bad payload or write failure leaves no file. */
    public static void saveBase64Image(File file, String dataUrl) {
        try {
            byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(";base64,") + 8), Base64.DEFAULT);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        } catch (IllegalArgumentException | IOException e) {
            file.delete();
            e.printStackTrace();
        }
    }
}
