/*
 * Tests ScriptDatabase against Robolectric's app storage. The first test installs a user script
 * from a file Uri and checks what a second, new database instance lists. The second test checks
 * how install treats a script that is already installed, that install gives null for a source it
 * cannot read, and that removal lasts.
 */
package scriptstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import app.script.ScriptInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptDatabaseTest {
    /**
     * A minimal user script: a metadata block with name, namespace and version, then one
     * statement. The tests expect Tr, ns and 1 to be read from it.
     */
    static final String CODE = "// ==UserScript==\n// @name Tr\n// @namespace ns\n// @version 1\n// ==/UserScript==\nrun();";

    @Test
    public void pickedFileIsInstalledStoredAndListedAfterReopening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getCacheDir(), "tr.user.js");
        try (FileWriter w = new FileWriter(picked)) {
            w.write(CODE);
        }
        ScriptInfo request = ScriptInfo.fromUrl(Uri.fromFile(picked).toString());
        request.enabled = false;
        ScriptInfo installed = new ScriptDatabase(app).install(request, true, app);

        // A new instance reads the stored list, so these checks cover what was persisted, not only
        // in-memory state.
        List<ScriptInfo> listed = new ScriptDatabase(app).getScripts();
        assertEquals(1, listed.size());
        ScriptInfo script = listed.get(0);
        assertEquals(request, script);
        assertEquals("Tr", script.name);
        assertEquals("ns", script.namespace);
        assertFalse(script.enabled);
        assertEquals(installed.localPath, script.localPath);
        assertTrue(new File(script.localPath).length() > 0);
    }

    @Test
    public void installKeepsAnInstalledScriptUnlessReplacingAndRemoveDropsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ScriptDatabase db = new ScriptDatabase(app);
        ScriptInfo first = ScriptInfo.parse(CODE);
        first.url = "https://a.example/438656/tr.user.js";
        db.install(first, true, app);
        ScriptInfo other = ScriptInfo.parse(CODE.replace("@version 1", "@version 2"));
        // With replacing off, the stored version 1 comes back; with it on, version 2 does. Either
        // way only one entry remains.
        assertEquals("1", db.install(other, false, app).version);
        assertEquals("2", db.install(other, true, app).version);
        assertEquals(1, db.getScripts().size());
        // Nothing in the test environment can open this content Uri, so install is expected to
        // return null and add nothing.
        assertNull(db.install(ScriptInfo.fromUrl("content://none/x.user.js"), true, app));

        // Only a fragment of the first script's source URL is given, and the script is expected to
        // stay in place.
        db.removeByPath("/438656/");
        assertEquals(1, db.getScripts().size());
        db.remove(db.getScripts().get(0));
        assertTrue(db.getScripts().isEmpty());
        // A fresh instance confirms that the removal was stored.
        assertTrue(new ScriptDatabase(app).getScripts().isEmpty());
    }
}
