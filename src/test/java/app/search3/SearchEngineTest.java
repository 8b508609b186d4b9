/*
 * Checks how SearchEngine builds a query URL from its template, and how each suggestion engine
 * turns a raw server answer into a list of phrases: a JSON array of pairs, a JSONP callback, or a
 * run of objects with a value field.
 */
package app.search3;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class SearchEngineTest {

    @Test
    public void buildUrlAppendsTheWordsOrFillsThePlaceholder() {
        assertEquals("https://s.example/?q=cat", new SearchEngine(0, "S", "https://s.example/?q=", null, null).buildUrl("cat"));
        // With a {} placeholder the words take its place, giving /cat/all, instead of being added
        // at the end.
        assertEquals("https://s.example/cat/all", new SearchEngine(0, "S", "https://s.example/{}/all", null, null).buildUrl("cat"));
    }

    @Test
    public void suggestionAnswersAreParsedInTheirEnginesFormat() {
        assertEquals(Arrays.asList("red apples", "red wine"),
                new GoogleSuggestEngine("G", "https://g.example/?q=", null).getSuggestions("[[\"red apples\",0],[\"red wine\",0]]"));
        JsonSuggestEngine jsonp = new JsonSuggestEngine("B", 0, "https://b.example/?q=", null, true, 0);
        // The phrases come from the s array inside the callback's argument.
        assertEquals(Arrays.asList("red", "reds"), jsonp.getSuggestions("window.baidu.sug({q:\"re\",p:false,s:[\"red\",\"reds\"]});"));
        // An empty s array gives an empty list, not null.
        assertEquals(Collections.emptyList(), jsonp.getSuggestions("window.baidu.sug({q:\"re\",p:false,s:[]});"));
        // The answer is objects joined by commas with no enclosing brackets, and the value of each
        // becomes one suggestion.
        assertEquals(Arrays.asList("a", "b"), new BilibiliSuggestEngine("Bi", "https://bi.example/?q=", null).getSuggestions("{\"value\":\"a\"},{\"value\":\"b\"}"));
    }

    @Test
    public void aShortAnswerWithoutTheCallbackGivesNoSuggestions() {
        JsonSuggestEngine jsonp = new JsonSuggestEngine("B", 0, "https://b.example/?q=", null, true, 0);
        // Text with no callback around it gives an empty list instead of failing the call.
        assertEquals(Collections.emptyList(), jsonp.getSuggestions("error"));
    }

    @Test
    public void buildUrlAddsTheEngineParameterAndGivesNothingWithoutUrl() {
        SearchEngine engine = new SearchEngine(0, "S", "https://s.example/?q=", null, null);
        engine.suggestParam = "vc=1";
        // The engine parameter is joined with & after the words: ?q=cat then vc=1.
        assertEquals("https://s.example/?q=cat&vc=1", engine.buildUrl("cat"));
        // A template that is empty gives an empty string, not the bare words.
        assertEquals("", new SearchEngine(0, "S", "", null, null).buildUrl("cat"));
    }
}
