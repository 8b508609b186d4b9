/*
 * Drives CropActivity from the launcher through each of its jobs. These are a screen-navigator
 * icon cropped square and handed back, OCR into the search box, an image search that opens a tab
 * per enabled engine, the engine settings screen, and saving to the downloads. setUp points
 * NetworkUtils.hostsServer at the local server, which serves each fixed host's paths under
 * /<host>/..., and tearDown clears it. cropScreen() takes the launcher's next started intent,
 * builds the crop activity and answers its content picker with a 400 x 300 PNG. waitUntil() then
 * pumps the main looper while background work finishes.
 */
package com.alvaza.browser.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.crop.EngineStore;
import app.files.NetworkUtils;
import app.screen.ScreenItem;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.crop.settings.CropSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.screen.ScreenNavSettingPopup;
import com.android.launcher3.LauncherFlags;
import com.dahai.browser.R;
import listener.IconCropClickListener;
import search.LoadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The crop screen's jobs from the main screen: a screen icon cropped and handed back, OCR, image
 * search and its engine settings, saving. The hosts fixed in the code answer from the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();
    Launcher launcher;

    @Before
    public void setUp() {
        // server.url("") is the bare origin; the serve calls below put each host's pages under a
        // path that starts with the host name.
        NetworkUtils.hostsServer = server.url("");
        // Set before app.start() so that both values are in place from the first moment the
        // launcher runs.
        NetworkUtils.isGlobalNetwork = false;
        launcher = app.start();
    }

    @After
    public void tearDown() {
        // hostsServer is static and outlives the test, while the server it points at is stopped by
        // its rule.
        NetworkUtils.hostsServer = null;
    }

    // The busy button spins for ever, so the main looper runs 10 ms at a time.
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds, each advancing the main looper 10 ms and sleeping 10 ms of real
        // time so background threads can progress; the final assert fails the test if done never
        // became true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The crop screen the launcher asked for, given a 400 x 300 picture from the system picker it opens. */
    CropActivity cropScreen() throws Exception {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // At setup the crop screen asks the system content picker for a picture; that request is
        // read back so it can be answered.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(crop.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's file Uri is returned as RESULT_OK data, as a picker would return it; after
        // idling, hasInitialized shows the picture was loaded.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.idle();
        assertTrue(crop.hasInitialized);
        return crop;
    }

    /** The image-search shortcut of the desktop opens the crop screen. */
    CropActivity searchCropScreen() throws Exception {
        // The request from LoadRequest.create is opened as the desktop shortcut would open it, and
        // the launcher starts CropActivity, whose intent cropScreen() reads.
        launcher.openUrl(LoadRequest.create("tusopian", null));
        return cropScreen();
    }

    @Test
    public void screenIconIsCroppedSquareAndHandedBackToTheScreenNavigatorSettings() throws Exception {
        // The first start writes the screen list in the background.
        waitUntil(() -> !LauncherFlags.getPrefs().getString(ScreenItem.KEY_SCREEN_LIST, "").isEmpty());
        launcher.showScreenNavSettings();
        AppStart.idle();
        // shownPopup finds the launcher's showing popup of this class; getSelected gives the item
        // whose icon the crop will replace.
        ScreenNavSettingPopup popup = AppStart.shownPopup(launcher, ScreenNavSettingPopup.class);
        assertNotNull(popup);
        ScreenItem item = popup.getSelected();
        popup.findViewById(R.id.icon_from_crop).performClick();
        // The cropping flag is raised when the crop starts and must drop again when the crop
        // screen exits, as checked at the end.
        assertTrue(Launcher.isCropping);

        CropActivity crop = cropScreen();
        // An icon crop keeps a fixed shape, and its confirm row is visible.
        assertTrue(crop.fixedShape);
        assertEquals(View.VISIBLE, crop.confirmContainer.getVisibility());
        crop.findViewById(R.id.crop_confirm).performClick();
        // Confirming saves the crop in the background; the item's iconFromCrop flag turns true
        // once that is done.
        waitUntil(() -> item.iconFromCrop);

        Bitmap icon = BitmapFactory.decodeFile(IconCropClickListener.iconFile(item).getPath());
        // The saved icon is 128 x 128 even though the source was 400 x 300, so the crop is scaled
        // to a fixed square.
        assertEquals(128, icon.getWidth());
        assertEquals(128, icon.getHeight());
        assertEquals(View.VISIBLE, popup.iconCircleCheck.getVisibility());

        crop.findViewById(R.id.exit_crop).performClick();
        assertTrue(crop.isFinishing());
        // Exiting also clears the static result listener and the cropping flag, so no listener is
        // left behind for a later crop.
        assertNull(Launcher.cropResultListener);
        assertFalse(Launcher.isCropping);
    }

    @Test
    public void ocrShowsTheRecognisedTextInTheSearchBox() throws Exception {
        // Two responses are staged: a page at the OCR host whose script carries a token, then the
        // recognition API, which answers JSON holding the text rows.
        server.serve("/uutool.cn/ocr/", "text/html", "<script>var token = 'abcdefghijklmnopqrstuvwxyz0';</script>");
        server.serve("/api.uutool.cn/photo/ocr/", "application/json", "{\"status\":1,\"data\":{\"rows\":[\"Hello local server\"]}}");
        CropActivity crop = searchCropScreen();

        crop.ocrButton.performClick();
        // The button is disabled while the request runs and enabled again when it ends, which is
        // the signal waitUntil watches.
        assertFalse(crop.ocrButton.isEnabled());
        waitUntil(() -> crop.ocrButton.isEnabled());

        assertEquals("Hello local server", crop.taiciSearchText.getText().toString());
        // requests records each path and query, so this shows the recognition call reached the
        // server.
        assertTrue(server.requests.contains("/api.uutool.cn/photo/ocr/"));
    }

    @Test
    public void imageSearchOpensOneTabPerEnabledEngineWithTheUploadedPicture() throws Exception {
        // In the upload answer the address's slashes are written as \/, a JSON escape that must be
        // undone for the tab urls below to match.
        String hosted = server.url("/img/crop.jpg");
        server.serve("/zixiaoyun.com/", "text/html", "<script>config = {authToken_today: \"ABCDEFGHIJKLMNOPQRSTUVWXYZ01\"}</script>");
        server.serve("/uy.wzznft.com/localup.php", "application/json", "{\"code\":200,\"url\":\"" + hosted.replace("/", "\\/") + "\"}");
        CropActivity crop = searchCropScreen();
        int before = Launcher.tabs.size();

        crop.imageSearchButton.performClick();
        waitUntil(() -> crop.imageSearchButton.isEnabled());

        // Google waits for a reachable google.com; Baidu and Tracemoe are on by default.
        String image = URLEncoder.encode(hosted, "UTF-8");
        // Each engine's template has {} replaced by the URL-encoded hosted address, and the
        // templates are loaded in their own new tabs, in order.
        assertEquals(before + 2, Launcher.tabs.size());
        assertEquals(CropActivity.baiduSearchUrl.replace("{}", image), shadowOf((WebView) Launcher.tabs.get(before)).getLastLoadedUrl());
        assertEquals(CropActivity.tracemoeSearchUrl.replace("{}", image), shadowOf((WebView) Launcher.tabs.get(before + 1)).getLastLoadedUrl());
        // A successful search finishes the crop screen; the failure test below checks that it
        // stays open.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void ocrAndImageSearchTellWhenTheHostsGiveNothing() throws Exception {
        // Nothing is served in this test, so every host path answers 404.
        CropActivity crop = searchCropScreen();
        int tabs = Launcher.tabs.size();

        crop.ocrButton.performClick();
        waitUntil(() -> crop.ocrButton.isEnabled());
        // On failure the search box stays empty and ocr_fail_tip appears as a toast.
        assertEquals("", crop.taiciSearchText.getText().toString());
        assertEquals(crop.getString(R.string.ocr_fail_tip), ShadowToast.getTextOfLatestToast());

        crop.imageSearchButton.performClick();
        waitUntil(() -> crop.imageSearchButton.isEnabled());
        assertEquals(crop.getString(R.string.img_upload_fail_tip), ShadowToast.getTextOfLatestToast());
        // A failed upload opens no tab and leaves the crop screen open.
        assertEquals(tabs, Launcher.tabs.size());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void settingsScreenTurnsAnEngineOffForImageSearch() throws Exception {
        CropActivity crop = searchCropScreen();
        crop.findViewById(R.id.crop_setting).performClick();
        Intent intent = shadowOf(crop).getNextStartedActivity();
        // The settings screen is built from the intent the crop screen started when its settings
        // button was clicked.
        CropSettingsActivity settings = Robolectric.buildActivity(CropSettingsActivity.class, intent).setup().get();

        RecyclerView list = settings.findViewById(R.id.imgEngineRecyclerView);
        // Only the rows currently laid out as children are searched; the one row whose label
        // matches has its switch clicked once.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Tracemoe".equals(((TextView) row.findViewById(R.id.imgEngineName)).getText().toString())) {
                row.findViewById(R.id.imgEngineSwitch).performClick();
            }
        }

        // A fresh EngineStore reads the engine back as off, so the change was stored, and the
        // imgEngine preferences hold the map under img_engine_map.
        assertFalse(new EngineStore(crop).loadEngines().get("Tracemoe").isEnabled);
        assertTrue(settings.getSharedPreferences("imgEngine", 0).getString("img_engine_map", "").contains("Tracemoe"));
    }

    @Test
    public void savedCropGoesToTheDownloads() throws Exception {
        CropActivity crop = searchCropScreen();
        crop.findViewById(R.id.save_crop).performClick();

        // Saving is checked only through its toast, whose text names a content Uri under the media
        // store's external downloads collection.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Saved to content://media/external/downloads/"));
    }
}
