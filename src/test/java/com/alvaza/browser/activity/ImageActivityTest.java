/*
 * Runs the image viewer in two ways. A PNG written to app storage is opened through OpenFileTask,
 * which makes the launcher start ImageActivity. An intent carrying only a "url" extra makes the
 * viewer fetch the picture from the local server. Both paths go through shown(), which builds the
 * activity, polls until the PhotoView holds a drawable, then closes the viewer with its exit
 * button. Native graphics mode lets the decoded bitmaps keep the real width and height that the
 * tests compare.
 */
package com.alvaza.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import app.launcher.callback.OpenFileTask;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.common.photo.PhotoView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The image viewer: a downloaded picture opens in it, a picture on the web is fetched into it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Encodes a solid green bitmap of the given size as a PNG at quality 100; the tests read back
     * only its width and height.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The viewer for the intent, once its picture is shown. */
    static PhotoView shown(Intent intent) throws InterruptedException {
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        PhotoView photo = viewer.findViewById(R.id.photo_view);
        // Polls at most 500 rounds, each running AppStart.idle() and sleeping 10 ms, because the
        // picture arrives after setup returns; the exit click below then runs whether or not a
        // drawable appeared.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            AppStart.idle();
            Thread.sleep(10);
        }
        // Checks that the exit button finishes the viewer; the PhotoView is still returned so its
        // drawable can be inspected.
        viewer.findViewById(R.id.exit_image_button).performClick();
        assertTrue(viewer.isFinishing());
        return photo;
    }

    @Test
    public void downloadedPictureOpensInTheViewer() throws Exception {
        Launcher launcher = app.start();
        File file = new File(launcher.getFilesDir(), "cat.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(60, 40));
        }

        // Runs on the test thread, so the started intent can be read from the launcher right away.
        new OpenFileTask(file.getPath(), 1).run();

        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        Bitmap bitmap = ((BitmapDrawable) shown(intent).getDrawable()).getBitmap();
        // A 60 x 40 result shows that the written file itself was decoded.
        assertEquals(60, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    public void webPictureIsFetchedIntoTheViewer() throws Exception {
        app.start();
        server.serve("/pic.png", "image/png", png(30, 20));

        // No launcher is involved here: the viewer is built straight from an intent that carries
        // just the url extra.
        PhotoView photo = shown(new Intent().putExtra("url", server.url("/pic.png")));

        assertEquals(30, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }
}
