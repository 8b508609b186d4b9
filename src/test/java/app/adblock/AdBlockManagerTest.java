/*
 * Each test starts a small HTTP server on loopback that serves filter lists. It installs lists by
 * running the updater's job straight on the test thread, then checks which request urls the
 * manager blocks. The manager singleton, its client holder and the filter prefs are reset around
 * each test, so no list or setting leaks from one test into the next.
 */
package app.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.activity.g_2;

import app.core.TaskRunner;
import app.filter.FilterSubscription;
import app.history.BrowserView;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.adblockclient.MatchResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A filter list is downloaded from a server on this machine and installed by the job that
 * FilterUpdater.updateFilters queues (TaskRunner case 3); the web tab then asks shouldBlock.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockManagerTest {
    private HttpServer server;

    private AdBlockManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; install reads the real one back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // /ads.txt gets a list with a header, a comment, a block rule for ads.example.com, an
            // exception under /allowed/ and an element-hiding rule; every other path gets a list
            // with only an exception under /video/.
            String list = exchange.getRequestURI().getPath().equals("/ads.txt")
                    ? "[Adblock Plus 2.0]\n! Title: test\n||ads.example.com^\n@@||ads.example.com/allowed/\nexample.org##.banner\n"
                    : "@@||ads.example.com/video/\n";
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Clearing the singleton and the cached clients makes getInstance build a manager with no
        // lists installed.
        AdBlockManager.instance = null;
        AdBlockClientHolder.clients.clear();
        manager = AdBlockManager.getInstance(RuntimeEnvironment.getApplication());
        // what the master switch does; filtering starts off
        AdFilterPrefs.getPrefs().edit().putBoolean("filter_enabled", true).apply();
        manager.filterUpdater.enabled = true;
    }

    @After
    public void tearDown() {
        server.stop(0);
        CandyApplication.initLatch.countDown();
        // the next test's start opens its own manager and prefs (filtering is on in these)
        AdBlockManager.instance = null;
        AdFilterPrefs.prefs = null;
    }

    private FilterSubscription install(String id, String path) {
        FilterSubscription list = new FilterSubscription(id, "http://localhost:" + server.getAddress().getPort() + path, "");
        FilterUpdater.filterMap.put(id, list);
        // The job runs on the test thread, so the list is downloaded and installed by the time
        // install returns.
        new TaskRunner(manager.filterUpdater, 3, id).run();
        return list;
    }

    private MatchResult ask(String url) {
        // Every request is asked as if made from a page on news.example.org.
        return manager.shouldBlock(Uri.parse(url), "https://news.example.org/today");
    }

    @Test
    public void installedListBlocksAndItsExceptionLetsThrough() {
        FilterSubscription list = install("test", "/ads.txt");
        // After a good download, downloadState is empty and hasDownloaded reports true.
        assertEquals("", list.downloadState);
        assertTrue(list.hasDownloaded());

        MatchResult blocked = ask("https://ads.example.com/banner.js");
        assertTrue(blocked.shouldBlock);
        assertEquals("||ads.example.com^", blocked.matchedRule);
        assertEquals("https://ads.example.com/banner.js", blocked.rscUrl);
        assertSame(BrowserView.emptyResponse, blocked.resourceResponse);
        // The @@ exception for /allowed/ outranks the ||ads.example.com^ block rule.
        assertSame(MatchResult.NOT_BLOCK, ask("https://ads.example.com/allowed/logo.png"));
        // A host with no block rule passes; the ## rule hides page elements and does not block
        // requests.
        assertSame(MatchResult.NOT_BLOCK, ask("https://news.example.org/site.js"));
    }

    @Test
    public void anExceptionInOneListLetsThroughWhatAnotherBlocks() {
        install("ads", "/ads.txt");
        install("allow", "/allow.txt");
        assertTrue(ask("https://ads.example.com/banner.js").shouldBlock);
        // The /video/ exception comes from the second list, yet it lets through a request the
        // first list blocks.
        assertSame(MatchResult.NOT_BLOCK, ask("https://ads.example.com/video/clip.mp4"));
    }

    @Test
    public void installedListsLoadAgainAtStart() {
        install("test", "/ads.txt");
        manager.filterUpdater.saveFilterMap();
        // the app starts again: a new manager reads the saved subscriptions, then its start-up job
        // loads the enabled ones from the store
        AdBlockManager.instance = null;
        AdBlockClientHolder.clients.clear();
        AdBlockManager restarted = AdBlockManager.getInstance(RuntimeEnvironment.getApplication());
        new g_2(14, restarted).run();
        assertTrue(restarted.shouldBlock(Uri.parse("https://ads.example.com/banner.js"), "https://news.example.org/").shouldBlock);
    }
}
