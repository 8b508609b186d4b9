/*
 * Checks two helpers: the id a FilterSubscription derives when none is given, and Clock2's script
 * that hides page elements by CSS selector.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import app.filter.FilterSubscription;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class Clock2Test {

    @Test
    public void subscriptionWithoutIdIsNamedAfterTheUrlsSha1() {
        // An empty id becomes filter_ plus the first five bytes of the URL's SHA-1 in uppercase
        // hex; abc is the standard SHA-1 test input.
        assertEquals("filter_A9993E3647", new FilterSubscription("", "abc", 0).id);
        // Leading zero bytes of the digest are kept.
        assertEquals("filter_004345AF21", new FilterSubscription(null, " https://f311.org/list.txt ", 0).id);
    }

    @Test
    public void hideScriptQuotesEachSelector() {
        String hide = "for(var i=0;i<n.length;i++){n[i].style.display='none';n[i].style.visibility='hidden';}";
        // Each selector's quotes and backslashes are escaped to sit in a single-quoted script
        // string, one querySelectorAll block per selector, all inside one function.
        assertEquals("(function(){var n=document.querySelectorAll('a[title=\\'x\\\\y\\']');" + hide
                        + "var n=document.querySelectorAll('#ad');" + hide + "})();",
                Clock2.buildHideElementsScript(Arrays.asList("a[title='x\\y']", "#ad")));
        // No selectors give an empty string rather than an empty function.
        assertEquals("", Clock2.buildHideElementsScript(Collections.emptyList()));
    }
}
