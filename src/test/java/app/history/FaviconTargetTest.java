/*
 * Exercises FaviconTarget, a WebView tab, on a plain Robolectric activity without starting the
 * app. setUp makes the shadow run the page-load client callbacks on every load. load() then idles
 * the main looper so work those callbacks posted has run before anything is asserted. tearDown
 * resets the static Launcher.eyeReadMode so an eye-read test cannot colour pages in later tests.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebSettings;

import app.search3.SearchEngine;

import com.alvaza.browser.launcher3.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import search.LoadRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaviconTargetTest {
    private FaviconTarget tab;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tab = new FaviconTarget(activity, false);
        // Without this, the shadow only records loaded URLs and never calls the page-start and
        // page-finish callbacks that the history and end-of-page checks depend on.
        shadowOf(tab).performSuccessfulPageLoadClientCallbacks();
    }

    @After
    public void tearDown() {
        Launcher.eyeReadMode = false;
    }

    private void load(LoadRequest request) {
        tab.loadRequest(request);
        // Idling runs whatever the callbacks posted to the main thread, so the state read next is
        // the state after the page ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoadedPageGoesThroughTheClientIntoTheTabsHistory() {
        load(LoadRequest.create("https://a.example/", null));

        assertEquals("https://a.example/", shadowOf(tab).getLastLoadedUrl());
        // The load has ended, so the tab must no longer report loading.
        assertFalse(tab.isLoading());
        assertEquals("https://a.example/", tab.getHistory().website);
        assertEquals("https://a.example/", tab.result[0]);
    }

    @Test
    public void pageSettingsReachWebSettingsAndEyeReadModeColoursTheEndedPage() {
        tab.setJavaScriptEnabled(false);
        tab.setNoPic(true);
        tab.setPrivateMode(true);
        WebSettings settings = tab.getSettings();
        assertFalse(settings.getJavaScriptEnabled());
        assertTrue(settings.getBlockNetworkImage());
        assertEquals(FaviconTarget.DESKTOP_UA, settings.getUserAgentString());

        // Eye-read mode must be on before the load, because the colour is applied when the page
        // ends.
        Launcher.eyeReadMode = true;
        load(LoadRequest.create("https://a.example/", null));
        assertEquals(Color.parseColor("#C7EDCC"), shadowOf(tab).getBackgroundColor());
    }

    @Test
    public void aScriptEngineSearchTypesTheWordsIntoThePageOnceItEnds() {
        SearchEngine engine = new SearchEngine();
        engine.url = "https://ai.example/chat";
        engine.inputSelector = "textarea";
        // fromConfig with an inputSelector makes this a scripted search: the tab keeps the words,
        // then at page end runs a script aimed at the "textarea" field.
        load(LoadRequest.fromConfig(engine, "it's here"));

        assertEquals("it's here", tab.getSearchWord());
        String script = shadowOf(tab).getLastEvaluatedJavascript();
        // The apostrophe must pass through unchanged inside the double-quoted script string. The
        // whole script is the failure message, so a mismatch shows it.
        assertTrue(script, script.contains("var txtName=\"textarea\"") && script.contains("var kw=\"it's here\""));
    }
}
