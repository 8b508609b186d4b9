/*
 * Runnable that clears the fullscreen flag on the launcher window and writes the attributes back.
 */
package app.launcher.callback;

import android.view.WindowManager;

import app.constants.ConstantHolder;
import com.alvaza.browser.launcher3.Launcher;

public final class FullscreenDisableTask implements Runnable {
    public final Launcher launcher;

    public FullscreenDisableTask(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        WindowManager.LayoutParams attributes = this.launcher.getWindow().getAttributes();
        // -1025 is ~1024, so this clears only WindowManager.LayoutParams.FLAG_FULLSCREEN (1024)
        // and leaves every other flag set as before.
        attributes.flags &= -1025;
        // The attributes are set again because editing the returned LayoutParams alone does not
        // update the window.
        this.launcher.getWindow().setAttributes(attributes);
        Launcher launcher = this.launcher;
        ConstantHolder<Launcher> holder = Launcher.instanceHolder;
        launcher.getClass();
    }
}
