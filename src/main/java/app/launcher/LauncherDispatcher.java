package app.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.UserHandle;
import android.view.View;

import androidx.preference.Preference;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherModelBridge;
import com.android.launcher3.qsb.QsbContainerView;
import com.android.launcher3.widget.picker.WidgetsPicker;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;
import com.alvaza.browser.launcher3.folder.FolderIcon;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

import app.activity.BaseActivity;
import app.files.FileUtils;
import app.launcher2.ItemLoader;
import app.launcher2.ItemSnapshot;
import app.launcher2.PackagesUpdateTask;
import app.launcher2.ShortcutBatch;
import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;
import app.sort.RestoreItemView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import common.ComponentKey;
import app.constants.ConstantHolder;
import common.TaskRunner;
import common.Utilities;
import items.AppInfoSet;
import items.FolderItem;
import items.IconPackConfig;
import items.WidgetItem;
import shortcuts.ShortcutKeys;
import shortcuts.ShortcutResult;
import storage.ItemStore;
import tasks.CallbackTask;

/**
 * One class serving many callback interfaces. kind picks the behaviour and target is cast to
 * whatever the called method needs, so target must match the kind it was built with.
 */
public final class LauncherDispatcher implements CallbackTask, LauncherModelBridge.PackagesCallback, ItemStore.ItemFactory,
        QsbContainerView.CanvasDrawer, TaskRunner, WidgetsPicker.Listener, CancelListener, FileUtils.StreamWriter,
        ConfirmListener, Workspace.ItemOperator, Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object target;

    public LauncherDispatcher(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final boolean evaluate(View view, IconPackConfig item) {
        switch (this.kind) {
            // Folders match when the wrapped operator accepts any item inside. Non-folder items
            // never match here.
            case 13: {
                Workspace.ItemOperator operator = (Workspace.ItemOperator) this.target;
                int i = Workspace.DEFAULT_PAGE;
                if (item instanceof FolderItem) {
                    Iterator<AppInfoSet> iterator = ((FolderItem) item).contents.iterator();
                    while (iterator.hasNext()) {
                        if (operator.evaluate(view, iterator.next())) {
                            return true;
                        }
                    }
                }
                return false;
            }
            default: {
                // target is the set of changed items. Views showing one of them are refreshed.
                // Folder icons refresh their preview against the same set.
                HashSet set = (HashSet) this.target;
                int i = Workspace.DEFAULT_PAGE;
                if (item instanceof AppInfoSet && view instanceof BubbleTextView && set.contains(item)) {
                    ((BubbleTextView) view).setLoadingState(false);
                } else if (view instanceof RestoreItemView && item instanceof WidgetItem && set.contains(item)) {
                    ((RestoreItemView) view).refreshState();
                } else if (view instanceof FolderIcon && item instanceof FolderItem) {
                    ((FolderIcon) view).refreshPreview(set::contains);
                }
                // Always returns false for every item.
                return false;
            }
        }
    }

    @Override
    public final void write(OutputStream outputStream) {
        try {
            File file = (File) this.target;
            ExecutorService executor = FileUtils.executor;
            try (InputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        return;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        switch (this.kind) {
            // Kind 2 binds the items of the finished load task. Every other kind only clears
            // pending state.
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
        launcherSettingsFragment.startActivity(new Intent(launcherSettingsFragment.getContext(), CustomWallpaperActivity.class));
        // Returning true reports the click as handled.
        return true;
    }

    @Override
    public final boolean matches(IconPackConfig item, ComponentName componentName) {
        switch (this.kind) {
            // Kind 7 matches items belonging to the given user. Other kinds invert the wrapped
            // runner's result.
            case 7:
                UserHandle userHandle = (UserHandle) this.target;
                return item.user.equals(userHandle);
            default:
                return !((TaskRunner) this.target).matches(item, componentName);
        }
    }

    @Override
    public final void onPackagesChanged(UserHandle userHandle, HashSet hashSet) {
        LauncherModelBridge launcherModelBridge = (LauncherModelBridge) this.target;
        launcherModelBridge.enqueueTask(new PackagesUpdateTask(1, userHandle, hashSet));
    }

    public final ShortcutBatch.PendingItem resolveItem(int type, UserHandle user, Intent intent) {
        List list;
        ShortcutBatch shortcutBatch = (ShortcutBatch) this.target;
        // type 0 yields a package entry, 4 a widget, and 6 a pinned shortcut. Any other type
        // resolves to null.
        if (type == 0) {
            return new ShortcutBatch.PendingItem(intent.getPackage(), user);
        }
        if (type != 4) {
            if (type == 6) {
                ComponentKey key = ShortcutKeys.fromIntent(intent, user);
                Context context = shortcutBatch.context;
                UserHandle keyUser = key.user;
                LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
                String packageName = key.componentName.getPackageName();
                List asList = Arrays.asList(new String[]{key.componentName.getClassName()});
                // The package and id filters are only applied when the key has a package name.
                if (packageName != null) {
                    shortcutQuery.setPackage(packageName);
                    shortcutQuery.setShortcutIds(asList);
                }
                // Without permission to query shortcuts, or when the query throws, the empty
                // default result is used, so the item resolves to null.
                if (!Utilities.canQueryShortcuts(context)) {
                    list = ShortcutResult.DEFAULT;
                } else {
                    shortcutQuery.setQueryFlags(11);
                    try {
                        list = new ShortcutResult(context.getSystemService(LauncherApps.class).getShortcuts(shortcutQuery, keyUser));
                    } catch (SecurityException | IllegalStateException e) {
                        list = ShortcutResult.DEFAULT;
                    }
                }
                if (!list.isEmpty()) {
                    // Only the first returned shortcut is used.
                    return new ShortcutBatch.PendingItem((ShortcutInfo) list.get(0));
                }
                return null;
            }
            return null;
        }
        // A missing extra reads as id 0. The widget is accepted only when its provider and profile
        // match the intent's component and user.
        int intExtra = intent.getIntExtra("appWidgetId", 0);
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(shortcutBatch.context).getAppWidgetInfo(intExtra);
        if (appWidgetInfo == null || !appWidgetInfo.provider.equals(intent.getComponent()) || !appWidgetInfo.getProfile().equals(user)) {
            return null;
        }
        return new ShortcutBatch.PendingItem(intExtra, appWidgetInfo);
    }

    @Override
    public final void onConfirm() {
        Context context = (Launcher) this.target;
        ConstantHolder<Launcher> constantHolder = Launcher.instanceHolder;
        String packageName = context.getPackageName();
        try {
            // Tries the market: scheme first. If no activity handles it, the web store page for
            // the same package is opened instead.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)).addFlags(268435456));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(268435456));
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        switch (this.kind) {
            // Kind 1 wraps a Drawable. Every other kind wraps a View.
            case 1:
                ((Drawable) this.target).draw(canvas);
                return;
            default:
                ((View) this.target).draw(canvas);
                return;
        }
    }

    @Override
    public final void onCancel() {
        BaseActivity.onStorageDenied((BaseActivity) this.target);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
