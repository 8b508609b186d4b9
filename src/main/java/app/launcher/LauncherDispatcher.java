/*
 * One class fills several callback roles by choosing its behaviour from the integer kind and
 * casting the shared target to whatever the invoked callback needs: a wrapped item operator, a
 * file, a load task, a settings fragment, a launcher or a base activity. The creator must pair
 * kind and target to match the interface it registers the instance under, because a wrong target
 * fails with ClassCastException only when the callback fires. Only evaluate, execute and
 * onPreferenceClick look at kind. write, onConfirm and onCancel use the target alone.
 */
package app.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.preference.Preference;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.settings.DefaultAppsConfirmListener;
import com.alvaza.browser.launcher3.Workspace;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

import app.activity.BaseActivity;
import app.files.FileUtils;
import app.launcher2.ItemLoader;
import app.launcher2.ItemSnapshot;
import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;
import app.popup.PopupInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import app.constants.ConstantHolder;
import iteminfo.AppInfoSet;
import iteminfo.FolderItem;
import iteminfo.IconPackConfig;
import tasks.CallbackTask;

public final class LauncherDispatcher implements CallbackTask, CancelListener, FileUtils.StreamWriter,
        ConfirmListener, Workspace.ItemOperator, Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object target;

    public LauncherDispatcher(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final boolean evaluate(View view, IconPackConfig item) {
        // Only kind 13 does any work, and every other kind answers false. For kind 13 the target
        // is another operator, and the result is true only when the item is a folder and that
        // operator accepts one of its children.
        switch (this.kind) {
            case 13: {
                Workspace.ItemOperator operator = (Workspace.ItemOperator) this.target;
                int i = Workspace.DEFAULT_PAGE;
                if (item instanceof FolderItem) {
                    // Stops at the first child the wrapped operator accepts. An empty folder, or
                    // any item that is not a FolderItem, gives false without calling the operator.
                    Iterator<AppInfoSet> iterator = ((FolderItem) item).contents.iterator();
                    while (iterator.hasNext()) {
                        if (operator.evaluate(view, iterator.next())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final void write(OutputStream outputStream) {
        // Copies the target file into the given stream in 8192-byte chunks, so a 20000-byte file
        // is written as 8192, 8192 and 3616 bytes. Only the input stream is closed here, and the
        // caller keeps ownership of the output stream.
        try {
            File file = (File) this.target;
            ExecutorService executor = FileUtils.executor;
            try (InputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = input.read(buffer);
                    // read returns -1 at end of file, which ends the copy.
                    if (read <= 0) {
                        return;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (Throwable t) {
            // IOException and any other failure leave undeclared through sneakyThrow, because the
            // StreamWriter signature declares no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        // Kind 2 hands the load task's items to the updater. Any other kind only clears the
        // updater's pending state.
        switch (this.kind) {
            case 2:
                updater.bindItems(((ItemLoader.LoadTask) this.target).items);
                return;
            default:
                updater.clearPending();
                return;
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.LauncherSettingsFragment launcherSettingsFragment = (SettingsActivity.LauncherSettingsFragment) this.target;
        int i = SettingsActivity.LauncherSettingsFragment.UNUSED_INDEX;
        // Kind 13 is the default-browser row: it asks, then opens the system's default-apps screen.
        if (this.kind == 13) {
            // The preference title becomes the dialog title. Opening the default-apps screen is
            // left to the DefaultAppsConfirmListener built from the fragment, which runs on
            // confirm.
            ConfirmPopupView popup = new ConfirmPopupView(launcherSettingsFragment.requireContext(), 0);
            popup.setTitleContent(String.valueOf(preference.getTitle()), null, null);
            popup.confirmListener = new DefaultAppsConfirmListener(launcherSettingsFragment);
            popup.popupInfo = new PopupInfo();
            popup.show();
            return true;
        }
        // Any kind other than 13 opens the wallpaper picker. Both branches return true, which
        // marks the click as handled.
        launcherSettingsFragment.startActivity(new Intent(launcherSettingsFragment.getContext(), CustomWallpaperActivity.class));
        return true;
    }

    @Override
    public final void onConfirm() {
        // Opens the store listing for this app's own package. It tries the market: scheme first,
        // and if no activity handles that scheme it falls back to the https web page.
        Context context = (Launcher) this.target;
        ConstantHolder<Launcher> constantHolder = Launcher.instanceHolder;
        String packageName = context.getPackageName();
        try {
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. If the fallback also finds no handler,
            // that second ActivityNotFoundException propagates to the caller.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)).addFlags(268435456));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(268435456));
        }
    }

    @Override
    public final void onCancel() {
        // Cancelling the popup is routed to the target activity's storage-denied handling.
        BaseActivity.onStorageDeniedFor((BaseActivity) this.target);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at run time, so the original exception is
        // thrown unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)" so the compiler sees that path end.
        throw (T) thrown;
    }
}
