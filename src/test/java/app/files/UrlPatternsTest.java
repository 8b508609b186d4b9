/*
 * Runs sample HTML through UrlPatterns.allPatterns in list order and takes group 1 of the first
 * pattern that finds a match. The tests therefore check both what each pattern captures and which
 * pattern wins when several could match the same page.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/* The icon link FaviconFetcher takes from a page: the first pattern that matches decides. */
public class UrlPatternsTest {

    /**
     * Returns null when no pattern matches. The order of allPatterns, not the order of tags in the
     * page, picks the result.
     */
    private static String firstIconHref(String html) {
        for (Pattern pattern : UrlPatterns.allPatterns) {
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    @Test
    public void findsTheIconLinkWhateverTheAttributeOrder() {
        // Upper-case LINK and REL, a single-quoted href and href placed before rel all still
        // match.
        assertEquals("/favicon.png", firstIconHref("<head><LINK REL=\"shortcut icon\" href='/favicon.png'></head>"));
        assertEquals("//cdn.example/i.ico", firstIconHref("<link href=\"//cdn.example/i.ico\" type=\"image/x-icon\" rel=\"icon\">"));
    }

    @Test
    public void prefersTheIconOverTheTouchIconAndSkipsStylesheets() {
        String html = "<link rel=\"stylesheet\" href=\"/s.css\"><link rel=\"apple-touch-icon\" href=\"/t.png\">"
                + "<link rel=\"icon\" href=\"/i.ico\">";
        // The touch icon comes first in the page, yet /i.ico wins, so page position does not
        // decide.
        assertEquals("/i.ico", firstIconHref(html));
        // With no plain icon link, the precomposed touch icon is taken, and the stylesheet href is
        // never returned.
        assertEquals("/t.png", firstIconHref("<link rel=\"stylesheet\" href=\"/s.css\"><link rel=\"apple-touch-icon-precomposed\" href=\"/t.png\">"));
    }
}
