/*
 * Checks n_2.v, which fills each "{}" of a pattern with the next argument, left to right.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* The "{}" formatter that toasts, search urls and log lines go through. */
public class MessageFormatTest {

    @Test
    public void fillsPlaceholdersInOrder() {
        assertEquals("https://s.example/su?wd=", n_2.v("{}?{}", "https://s.example/su", "wd="));
        // A null argument prints as "null" and a number as its decimal text.
        assertEquals("a null 3", n_2.v("{} {} {}", "a", null, 3));
    }

    @Test
    public void keepsPlaceholdersWithoutArgumentsAndIgnoresExtraArguments() {
        // A "{}" without an argument stays as written.
        assertEquals("saved to /d/x.html, {}", n_2.v("saved to {}, {}", "/d/x.html"));
        assertEquals("no slot", n_2.v("no slot", "unused"));
        assertEquals("{}", n_2.v("{}"));
    }
}
