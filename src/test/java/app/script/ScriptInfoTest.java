/*
 * Checks ScriptInfo.parse on userscript text: the metadata block between the start and end markers
 * fills the script's fields and a metadata JSON object, and parse returns null when the block is
 * incomplete or has no name.
 */
package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptInfoTest {

    @Test
    public void headerGivesNameNamespaceVersionHomepageAndLocalizedNames() {
        // Code before the start marker and the @name after the end marker are ignored, and of the
        // two @name lines inside the block the first is kept.
        ScriptInfo script = ScriptInfo.parse("var a;\n// ==UserScript==\n// @name   Dark  mode\n// @name:zh-CN 暗色\n"
                + "// @name   Second\n// @version 1.2\n// @homepageURL https://h.example/\n// @icon https://h.example/i.png\n"
                + "// @noframes\n// ==/UserScript==\n// @name outside\n");
        // Inner double spaces of a value are kept as written; only the padding after the key is
        // dropped.
        assertEquals("Dark  mode", script.name);
        assertEquals("", script.namespace);
        assertEquals("1.2", script.version);
        assertEquals("https://h.example/", script.homepage);
        assertEquals("https://h.example/i.png", script.iconUrl);
        assertEquals("暗色", script.metadata.optString("name:zh-CN"));
        // A key with no value, such as @noframes, is still stored, with an empty string.
        assertEquals("", script.metadata.optString("noframes", null));
    }

    @Test
    public void codeWithoutCompleteHeaderOrNameIsNoScript() {
        // With no start marker, no end marker, or a block without @name, parse gives null.
        assertNull(ScriptInfo.parse("// @name a\nalert(1);"));
        assertNull(ScriptInfo.parse("// ==UserScript==\n// @name a\n"));
        assertNull(ScriptInfo.parse("// ==UserScript==\n// @version 1\n// ==/UserScript=="));
    }
}
