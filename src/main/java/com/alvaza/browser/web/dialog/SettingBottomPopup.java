/*
 * Builds the settings menu popup and holds static helpers that back up and restore a fixed set of
 * files as a zip. onCreate finds each menu row and its separate icon view and gives each a click
 * listener, most of which take this popup as their first argument. A touch at or below the top of
 * the target view's rect dismisses the popup. writeBackupZip and restoreBackupZip share two
 * index-aligned arrays: backupSourcePaths gives the local file for position i, and
 * backupEntryNames gives the zip entry name for that same i.
 */
package com.alvaza.browser.web.dialog;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.common.view.IconTextView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.popup.style.PopupWindowHolder;
import app.launcher.callback.OpenUserActivityClickListener;

import app.setting.popup.AdFilterSettingsClickListener;
import app.setting.popup.BackupRestoreClickListener;
import app.setting.popup.EyeReadModeListener;
import app.setting.popup.FourthTabClickListener;
import app.setting.popup.HomeTabClickListener;
import app.setting.popup.LauncherRefreshClickListener;
import app.setting.popup.SecondTabClickListener;
import app.setting.popup.SettingPopupActionListener;
import app.setting.popup.SettingPopupSwitchListener;
import app.setting.popup.SettingPopupToggleListener;
import app.setting.popup.SelladorSettingsClickListener;

import app.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SettingBottomPopup extends AttachPopupView  {
    public Launcher launcher;
    /**
     * Each is assigned in onCreate and stays null until it runs.
     */
    public IconTextView accountView, selladorView, adfilterView, settingsView, bookmarkView, historyView, downloadView, clearCacheView, eyeReadView;
    public PopupWindowHolder popupWindowHolder;
    public SettingBottomPopup(@NonNull Launcher context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.setting_menu_layout;
    }



    @Override
    public final void onCreate() {
        super.onCreate();
        launcher = (Launcher) getActivity();
        LinearLayout linearLayout = findViewById(R.id.setting_menu_layout);



        accountView = findViewById(R.id.account);
        accountView.setOnClickListener(new OpenUserActivityClickListener());
        // The label and the icon of one row get different listeners. One listener class serves
        // several rows with a different int, e.g. SettingPopupActionListener gets 1 here, 2 for
        // clear cache, and 3 and 0 for settings.
        findViewById(R.id.account_icon).setOnClickListener(new SettingPopupActionListener(this, 1));

        selladorView = findViewById(R.id.sellador);
        selladorView.setDrawableVisible(true);
        selladorView.setOnClickListener(new SelladorSettingsClickListener(this));
        findViewById(R.id.sellador_icon).setOnClickListener(new SettingPopupToggleListener(this, 1));

        IconTextView sniffResourcesView = findViewById(R.id.sniff_resources);
        sniffResourcesView.setDrawableVisible(true);

        sniffResourcesView.setOnClickListener(new LauncherRefreshClickListener(this));
        // Unlike the other icons, this one gets a listener built on the row view itself rather
        // than on the popup.
        findViewById(R.id.sniff_resources_icon).setOnClickListener(new com.android.launcher3.e_2(9, sniffResourcesView));

        adfilterView = findViewById(R.id.adfilter);
        adfilterView.setDrawableVisible(true);
        adfilterView.setOnClickListener( new AdFilterSettingsClickListener(this) );
        findViewById(R.id.adfilter_icon).setOnClickListener( new SettingPopupSwitchListener(this, 1));

        clearCacheView = findViewById(R.id.clearCache);
        clearCacheView.setDrawableVisible(true);
        clearCacheView.setOnClickListener(new SettingPopupActionListener(this, 2));
        findViewById(R.id.clearCache_icon).setOnClickListener(new SettingPopupToggleListener(this, 2));


        eyeReadView = findViewById(R.id.eye_read);
        eyeReadView.setDrawableVisible(true);
        eyeReadView.setOnClickListener( new EyeReadModeListener(this, 1));
        // The background is picked once, at creation, from the static Launcher.eyeReadMode: the
        // #C7EDCC color when it is on and white when it is off. Nothing in this method recolors it
        // later.
        boolean eyeReadEnabled = Launcher.eyeReadMode;
        eyeReadView.setBackgroundColor(eyeReadEnabled ?  Color.parseColor("#C7EDCC") : Color.WHITE);
        findViewById(R.id.eye_read_icon).setOnClickListener( new SettingPopupSwitchListener(this, 2));




        settingsView = findViewById(R.id.settings);
        settingsView.setDrawableVisible(true);
        settingsView.setOnClickListener(new SettingPopupActionListener(this, 3));
        findViewById(R.id.settings_icon).setOnClickListener(new SettingPopupActionListener(this, 0));

        bookmarkView = findViewById(R.id.bookmark_);
        bookmarkView.setOnClickListener( new HomeTabClickListener(this) );
        findViewById(R.id.bookmark_icon).setOnClickListener(new SettingPopupToggleListener(this, 0));


        historyView = findViewById(R.id.history_);
        historyView.setOnClickListener( new SecondTabClickListener(this) );
        findViewById(R.id.history_icon).setOnClickListener(new EyeReadModeListener(this, 0));

        downloadView = findViewById(R.id.download_);
        downloadView.setOnClickListener( new FourthTabClickListener(this) );
        findViewById(R.id.download_icon).setOnClickListener(new SettingPopupSwitchListener(this, 0));

        BackupRestoreClickListener backupListener = new BackupRestoreClickListener(this);
        // One listener instance is shared by the backup, restore-from-folder and restore-from-zip
        // buttons.
        for (int id : new int[]{R.id.backup_data_btn, R.id.recover_from_folder_btn, R.id.recover_from_zip_btn}) {
            findViewById(id).setOnClickListener(backupListener);
        }

    }

    /**
     * super runs first so that child views still get the event, but its result is ignored. Without
     * a target view the event is reported unhandled. A touch whose y is at or below the target
     * rect's top (e.g. y 900 with top 850) dismisses the popup and returns false; a touch above it
     * returns true.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        View view = this.popupInfo.targetView;
        if (view == null) {
            return false;
        }
        if (y >= this.popupInfo.getTargetRect().top) {// 点击区域在弹窗外部
            dismiss();
            return false;
        }
        return true;

    }


    /**
     * Local file paths, where index i matches backupEntryNames[i]. Both backup methods index into
     * this array, so it must be set before either runs and must not hold more entries than
     * backupEntryNames.
     */
    public static String[] backupSourcePaths;
    public static String[] unusedPaths;

    // Zip entry names, index-aligned with backupSourcePaths.
    public static final String[] backupEntryNames = {
            "shared_prefs/browser.user.prefs.xml",
            "shared_prefs/com.android.launcher3.prefs.xml",
            "databases/AndroidAria.db",
            "databases/AndroidAria.db-shm",
            "databases/AndroidAria.db-wal",
            "databases/app_icons.db",
            "databases/app_icons.db-journal",
            "databases/candy_browser.db",
            "databases/candy_browser.db-shm",
            "databases/candy_browser.db-wal",
            "databases/launcher.db",
            "databases/launcher.db-journal",
            "databases/widgetpreviews.db",
            "databases/widgetpreviews.db-journal",
            "files/manual_ad_marks.txt",
            "shared_prefs/browser.screen_nav.prefs.xml",
            "shared_prefs/live2d.prefs.xml"
    };

    /**
     * Writes one entry per existing source file, in array order, and skips missing files. A file
     * absent at backup time therefore has no entry, and restoring that zip leaves its local copy
     * untouched. Closing the ZipOutputStream also closes outputStream. Any exception leaves
     * unchecked through sneakyThrow.
     */
    public static void writeBackupZip(OutputStream outputStream) {
        try (ZipOutputStream z = new ZipOutputStream(outputStream)) {
            for (int i = 0; i < backupSourcePaths.length; i++) {
                File f = new File(backupSourcePaths[i]);
                if (!f.exists()) {
                    continue;
                }
                z.putNextEntry(new ZipEntry(backupEntryNames[i]));
                try (InputStream in = new FileInputStream(f)) {
                    StreamUtils.copyStream(in, z);
                }
                z.closeEntry();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Puts each entry of a backup zip named in backupEntryNames back at its local path
     * (backupSourcePaths); false when none was there.
     */
    public static boolean restoreBackupZip(InputStream inputStream) throws IOException {
        List<String> names = Arrays.asList(backupEntryNames);
        boolean restored = false;
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entries are matched by exact name, so an entry whose name is not in
                // backupEntryNames is skipped; getNextEntry moves past its data.
                int i = names.indexOf(entry.getName());
                if (i >= 0) {
                    File target = new File(backupSourcePaths[i]);
                    // Files.copy does not create parent directories, so they are made first. If
                    // they cannot be made, the copy fails with an IOException.
                    target.getParentFile().mkdirs();
                    // Copies only the current entry's data, because ZipInputStream reports end of
                    // stream at the end of each entry. REPLACE_EXISTING overwrites the local file,
                    // so if a name repeats in the zip, its last copy wins.
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    restored = true;
                }
            }
        }
        // True once at least one entry matched; a zip with no known names returns false and
        // changes no file.
        return restored;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
