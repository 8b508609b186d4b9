/*
 * Checks that the first start of the application writes the bundled preference files and sets an
 * installed flag, so that a later onCreate finds the flag and writes nothing again. After every
 * test, the shared start latch is counted down once.
 */
package com.alvaza.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.LauncherFlags;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CandyApplicationTest {

    @After
    public void releaseTheStart() {
        // Runs after every test, including one that failed before reaching its own countDown
        // calls.
        CandyApplication.initLatch.countDown();
    }

    @Test
    public void startInstallsTheDefaultPrefsFilesOnce() {
        CandyApplication app = (CandyApplication) RuntimeEnvironment.getApplication();
        // Kept as a handle so it can be deleted, and its absence checked, around the second start.
        File mmd = new File(app.getDataDir(), "shared_prefs/mmd.prefs.xml");
        assertTrue(new File(app.getDataDir(), "shared_prefs/live2d.prefs.xml").exists());
        assertTrue(LauncherFlags.mmdPrefs().contains("mmd_dance_groups_global"));
        // This flag is what the second onCreate must find to skip the install.
        assertTrue(LauncherFlags.getPrefs().getBoolean("default_prefs_files_installed", false));

        // A later start finds the flag and installs nothing again.
        assertTrue(mmd.delete());
        CandyApplication.initLatch.countDown();
        app.onCreate();
        CandyApplication.initLatch.countDown();
        // If the install had run again, the deleted file would be back.
        assertFalse(mmd.exists());
    }
}
