/*
 * Checks the user-script screen end to end: a script served by the local test server is added
 * through the screen's add dialog, and pages opened in a tab show whether the script's body was
 * evaluated there. The first test follows the @match and @exclude rules and the script's own
 * switch. The second changes what the server returns and checks that the update menu item fetches
 * the script again. Script fetching runs off the main thread, so both tests poll the script
 * database with short sleeps before idling the looper.
 */
package com.alvaza.browser.sellador.ui;

import static com.alvaza.browser.AppStart.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.history.FaviconTarget;
import com.alvaza.browser.AppStart;
import com.alvaza.browser.LocalServer;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SelladorSettingsActivityTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * The script's body; a tab whose last evaluated JavaScript ends with it has run the script.
     */
    static final String CHANGE = "document.body.style.background='yellow';";

    static boolean changed(FaviconTarget tab) {
        // Only the last evaluation counts, so a later page that injects something else makes this
        // false even if an earlier page ran the script.
        return shadowOf(tab).getLastEvaluatedJavascript().endsWith(CHANGE);
    }

    @Test
    public void aScriptAddedFromItsAddressRunsOnTheMatchingPagesUntilDisabled() throws Exception {
        server.serve("/greeting.user.js", "text/javascript", "// ==UserScript==\n// @name Greeting\n// @namespace test\n"
                + "// @match http://greet.example/*\n// @exclude http://greet.example/private*\n// ==/UserScript==\n" + CHANGE);
        Launcher launcher = app.start();
        SelladorSettingsActivity screen = AppStart.openFromMenu(launcher, R.id.sellador, SelladorSettingsActivity.class);
        // its add / update items sit in the action bar
        assertNotNull(screen.getSupportActionBar());
        add(screen, server.url("/greeting.user.js"));

        FaviconTarget tab = open("http://greet.example/hello");
        assertTrue(changed(tab));
        // This path matches @match but also @exclude, so the script does not run.
        open("http://greet.example/private/page");
        assertFalse(changed(tab));

        // the script's own switch in the list
        RecyclerView list = screen.findViewById(R.id.selladorRecyclerView);
        ((SwitchCompat) list.getChildAt(0).findViewById(R.id.tmSwitch)).setChecked(false);
        // With its switch off, the script no longer runs even on a matching page.
        open("http://greet.example/hello");
        assertFalse(changed(tab));
    }

    @Test
    public void updatingTheScriptsFetchesEachAgainFromItsAddress() throws Exception {
        String header = "// ==UserScript==\n// @name Greeting\n// @namespace test\n// @match http://greet.example/*\n// ==/UserScript==\n";
        server.serve("/greeting.user.js", "text/javascript", header + "void 0;");
        SelladorSettingsActivity screen = AppStart.openFromMenu(app.start(), R.id.sellador, SelladorSettingsActivity.class);
        add(screen, server.url("/greeting.user.js"));
        FaviconTarget tab = open("http://greet.example/hello");
        // The first fetch had only void 0; after the header, so the page is not changed.
        assertFalse(changed(tab));

        server.serve("/greeting.user.js", "text/javascript", header + CHANGE);
        shadowOf(screen).clickMenuItem(R.id.menu_update);
        // Polls up to 100 times at 50 ms, five seconds in all, until the stored copy of the script
        // ends with the new body, then idles so the main thread picks up the change.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(Paths.get(Launcher.scriptDatabase.getScripts().get(0).localPath))).endsWith(CHANGE); i++) {
            Thread.sleep(50);
        }
        AppStart.idle();
        open("http://greet.example/hello");
        assertTrue(changed(tab));
    }

    /** Adds the script at url through the screen's add dialog, scripts switched on. */
    static void add(SelladorSettingsActivity screen, String url) throws InterruptedException {
        ((SwitchCompat) screen.findViewById(R.id.tmEnableSwitch)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.menu_add_sellador);
        AppStart.idle();
        ((EditText) screen.addScriptPopup.findViewById(R.id.selladorUrlEdit)).setText(url);
        screen.addScriptPopup.findViewById(R.id.tv_confirm).performClick();
        // Waits up to five seconds, in 50 ms steps, for the background fetch to store the script,
        // then idles the main looper so its results are applied.
        for (int i = 0; i < 100 && Launcher.scriptDatabase.getScripts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        AppStart.idle();
    }
}
