package app.search3;

import static org.junit.Assert.assertEquals;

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
        assertEquals("https://s.example/cat/all", new SearchEngine(0, "S", "https://s.example/{}/all", null, null).buildUrl("cat"));
    }

    @Test
    public void buildUrlAddsTheEngineParameterAndGivesNothingWithoutUrl() {
        SearchEngine engine = new SearchEngine(0, "S", "https://s.example/?q=", null, null);
        engine.suggestParam = "vc=1";
        assertEquals("https://s.example/?q=cat&vc=1", engine.buildUrl("cat"));
        assertEquals("", new SearchEngine(0, "S", "", null, null).buildUrl("cat"));
    }
}
