/*
 * Checks NetworkUtils.resolveUrl, which turns URL bar text into a LoadRequest using the
 * SearchEngine passed in. Searched text is compared against that engine's buildUrl, so the test
 * does not depend on the query format.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.search3.SearchEngine;
import search.LoadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResolveUrlTest {

    /** The URL bar's rule: an address opens (a bare host gets http://), other text is searched. */
    @Test
    public void addressesOpenAndOtherTextIsSearched() {
        SearchEngine engine = new SearchEngine(0, "S", "https://s.example/?q=", null, null);
        // assertSame, not assertEquals: about:blank must return the one shared LoadRequest.blank
        // object itself.
        assertSame(LoadRequest.blank, NetworkUtils.resolveUrl(engine, "about:blank"));
        assertEquals("https://x.org/a?b=1", NetworkUtils.resolveUrl(engine, "https://x.org/a?b=1").url);
        assertEquals("http://example.com/page", NetworkUtils.resolveUrl(engine, "example.com/page").url);
        assertEquals(engine.buildUrl("red apples"), NetworkUtils.resolveUrl(engine, "red apples").url);
        // A single word with no dot is searched too, not treated as a bare host.
        assertEquals(engine.buildUrl("apples"), NetworkUtils.resolveUrl(engine, "apples").url);
    }
}
