/*
 * Runnable that sets FLAG_FULLSCREEN (1024) on the launcher window's attributes and writes them
 * back so the window applies it. FullscreenDisableTask clears the same bit.
 */
package app.launcher.callback;

import android.view.WindowManager;

import com.alvaza.browser.launcher3.Launcher;

public final class FullscreenEnableTask implements Runnable {
    public final Launcher launcher;

    public FullscreenEnableTask(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        WindowManager.LayoutParams attributes = this.launcher.getWindow().getAttributes();
        attributes.flags |= 1024;
        this.launcher.getWindow().setAttributes(attributes);
    }
}
