/*
 * Hosts the launcher's preference screens and pushes changed settings back into the running
 * launcher. onCreate records itself in a static field, caches the device profile and commits the
 * fragment named in the intent, or the default one. Nested screens and fragment preferences open
 * new copies of this activity through startPreferenceFragment, while dialog fragments are shown in
 * place. LauncherSettingsFragment inflates the XML, drops device-specific entries, loads defaults
 * from the grid profile and wires click and change listeners. Those listeners raise static flags
 * that onBackPressed reads to reload the profile and resize the hotseat from the stored column
 * count.
 */
package com.alvaza.browser.launcher3.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toolbar;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.DeviceGrid;
import com.android.launcher3.Hotseat;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.preference.CandyPreferenceCategory;
import com.alvaza.browser.common.preference.CandySeekBarPreference;
import com.alvaza.browser.common.preference.RadioPreference;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.activity.DownloadActivity;
import app.backup.BackupRestoreClickListener;
import app.flags.DebugFlags;
import app.ui.highlight.HighlightDecoration;
import app.launcher.LauncherDispatcher;
import app.permission.PermissionDenyListener;
import browser.trial.UserStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings activity for the launcher.
 */
public class SettingsActivity extends DownloadActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreate to the most recently created copy of this activity; because nested screens
     * start new copies, finishInstance closes only the latest one.
     */
    public static SettingsActivity instance2;
    /**
     * Called by the title click listeners after they hand off to the Launcher; with no instance
     * recorded it does nothing.
     */
    public static void finishInstance(){
        if(instance2!=null) instance2.finish();
    }
    /**
     * Raised by listeners when a change needs the InvariantDeviceProfile rebuilt; onBackPressed
     * acts on it and onCreatePreferences clears it.
     */
    public static boolean needsProfileReload = false;
    /**
     * Raised when the hotseat column count changes; onBackPressed then rereads "hotseat_column"
     * and resizes the hotseat.
     */
    public static boolean needsHotseatRefresh = false;
    /**
     * Cached in onCreate; while it is null the fragment finishes the activity instead of wiring
     * its preferences.
     */
    public static InvariantDeviceProfile profile = null;
    /**
     * Empty, so onCreate accepts only the default fragment name from
     * R.string.settings_fragment_name and throws for any other name.
     */
    public static final List<String> VALID_FRAGMENTS = Collections.emptyList();
    /**
     * Overwritten from the grid profile in onCreatePreferences and read by
     * ResetDefaultsClickListener; the initializer only applies until then.
     */
    public static int defaultWorkspaceRows = 7;
    public static int defaultHotseatRows = 7;
    public static int defaultIconRows = 7;
    public static int defaultIconSize = 12;
    public static int defaultGridRows = 7;
    public static int defaultGridIconSize = 12;
    public static int defaultWorkspaceColumns = 5;
    public static int defaultHotseatColumnsA = 5;
    public static int defaultFolderColumns = 5;
    public static int defaultFolderIconSize = 12;
    /**
     * Fallback for the column bar when "workspace_grid_column" is not stored; it is never
     * refreshed from the profile.
     */
    public static int defaultColumnsB = 5;
    public static int defaultIconSizeB = 12;
    /**
     * Replaced by the profile's icon size rounded to the nearest integer, for example 35.6 becomes
     * 36.
     */
    public static int defaultWorkspaceIconSize = 36;
    // 文件夹网格配置
    public static int folderMaxCells = 16;           // 文件夹最大格子数 (默认4列*4行=16)
    /**
     * Upper bound applied to the stored folder grid progress in onCreatePreferences: a saved 5 is
     * cut to 3, which gives folderMaxCells 9.
     */
    public static int maxFolderColumns = 3;            // 文件夹最大列数

    /**
     * Refreshed together with defaultHotseatCount from the profile's hotseat count; the reset
     * listener writes it to the hotseat bar.
     */
    public static int defaultHotseatColumns = 6;
    public static int defaultIconSizeC = 12;

    public static int defaultHotseatCount = 6;
    public static int defaultRowsC = 6;
    /**
     * Fallback for the hotseat bar when "hotseat_column" is not stored; unlike
     * defaultHotseatColumns it is not refreshed from the profile.
     */
    public static int defaultHotseatSize = 6;
    public static int defaultColumnsC = 6;
    /**
     * Checked state forced onto the full-screen gesture box every time the fragment builds its
     * preferences.
     */
    public static boolean fitFullScreenGesture = false;
    public static boolean gestureDefaultA = true;
    public static boolean gestureDefaultB = true;
    public static boolean gestureDefaultC = true;
    public static boolean gestureDefaultD = true;
    public static boolean gestureDefaultE = true;
    public static boolean gestureDefaultF = true;

    /**
     * On recreation super restores the previous fragment, so only a fresh start instantiates and
     * commits one.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded early because the fragment's onCreatePreferences and finishInstance both act on
        // this field.
        instance2 = this;
        setContentView(R.layout.settings_activity);
        setActionBar((Toolbar) findViewById(R.id.action_bar));
        Window window = getWindow();
        // WindowCompat takes the Android 11 (API 30) path or the legacy one itself.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Cached statically for onBackPressed and for the fragment's default values.
        profile = InvariantDeviceProfile.INSTANCE.get(this);

        Intent intent = getIntent();
        // Either extra marks this copy as showing a nested screen, so the action bar gets an up
        // arrow.
        if (intent.hasExtra(":settings:fragment") || intent.hasExtra(":settings:fragment_args")) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Skipped on recreation, where the FragmentManager has already restored the fragment, so
        // it is not added a second time.
        if (savedInstanceState == null) {
            // Inflate the fragment
            Bundle args = intent.getBundleExtra(":settings:fragment_args");
            // An absent args extra becomes an empty bundle so the highlight key below can always
            // be added.
            if (args == null) {
                args = new Bundle();
            }
            // Add fragment args key to be used in PreferenceFragmentCompat to auto scroll to
            // the provided opened preference.
            String fragmentArgKey = intent.getStringExtra(":settings:fragment_args_key");
            if (!TextUtils.isEmpty(fragmentArgKey)) {
                args.putString(":settings:fragment_args_key", fragmentArgKey);
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentFactory factory = supportFragmentManager.getFragmentFactory();
            String fragmentName = getIntent().getStringExtra(":settings:fragment");
            String defaultFragment = getString(R.string.settings_fragment_name);
            // A missing name falls back to the default fragment, and any other name is rejected
            // because VALID_FRAGMENTS is empty.
            if (TextUtils.isEmpty(fragmentName)) {
                fragmentName = defaultFragment;
            } else if (!fragmentName.equals(defaultFragment) && !VALID_FRAGMENTS.contains(fragmentName)) {
                throw new IllegalArgumentException("Invalid fragment for this activity: " + fragmentName);
            }
            // The FragmentFactory creates the fragment by class name using this activity's class
            // loader.
            Fragment fragment = factory.instantiate(getClassLoader(), fragmentName);
            fragment.setArguments(args);
            // replace() discards whatever fragment content_frame already holds before adding this
            // one.
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
        Context context = getApplicationContext();
        // This activity listens on the launcher prefs, but onSharedPreferenceChanged reacts to no
        // key.
        SharedPreferences sharedPrefs = LauncherFlags.getPrefs();
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow and the menu's close item both run the same back handling, so both apply
        // pending profile and hotseat changes.
        if (id == android.R.id.home || id == R.id.close_action) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // Default back handling runs first; the launcher updates below still run afterwards within
        // the same call.
        super.onBackPressed();
        // Before setup is confirmed, leaving settings finishes every activity in this task and
        // also calls ActivityStack.finishAll.
        if (!UserStatus.isSetupConfirmed()) {
            finishAffinity();
            app.activity.ActivityStack.finishAll();
        }
        // The profile is rebuilt only when a listener flagged a change and onCreate cached a
        // profile.
        if (needsProfileReload && profile != null){
            profile.refresh(SettingsActivity.this);
        }
        // A hotseat refresh needs a live Launcher with a hotseat; when either is missing the flag
        // simply stays set.
        if(needsHotseatRefresh && Launcher.instance != null) {
            Hotseat hotseat = (Hotseat) Launcher.instance.hotseat;
            if (hotseat != null) {
                // In vertical bar layout the hotseat becomes a single column: 5 stored columns
                // give setGridSize(1, 5) there and setGridSize(5, 1) otherwise.
                boolean newTransposed = Launcher.instance.deviceProfile.isVerticalBarLayout();
                Context context = hotseat.getContext();
                SharedPreferences tmpPrefs = LauncherFlags.getPrefs();

                hotseat.transposed = newTransposed;
                DeviceGrid grid = hotseat.activity.getGrid();

                // Reads the saved column count, keeping the grid's current value when nothing is
                // stored.
                grid.hotseatColumns = tmpPrefs.getInt("hotseat_column", grid.hotseatColumns);

                // The shared profile's icon and slot counts are both kept equal to the column
                // count.
                Hotseat.sharedProfile.hotseatIcons = grid.hotseatColumns;
                Hotseat.sharedProfile.hotseatSlots = grid.hotseatColumns;
                if (newTransposed) {
                    hotseat.setGridSize(1, grid.hotseatColumns);
                } else {
                    hotseat.setGridSize(grid.hotseatColumns, 1);
                }
            }
        }
    }

    /**
     * Registered in onCreate but handles no key; settings take effect through the flags checked in
     * onBackPressed.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     * Opens a nested PreferenceScreen as a new copy of this activity running the default fragment,
     * rooted at the screen's key through the PREFERENCE_ROOT argument.
     */
    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
        return startPreferenceFragment(getString(R.string.settings_fragment_name),
                preferenceScreen.getKey(), args);
    }

    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        String fragment = preference.getFragment();
        // getExtras creates the bundle on first use and keeps it on the preference, so the new
        // screen never gets null args.
        Bundle extras = preference.getExtras();
        return startPreferenceFragment(fragment, preference.getKey(), extras);
    }

    /**
     * Dialog fragments are shown over this activity, tagged with the preference key; any other
     * fragment opens a new SettingsActivity, whose onCreate accepts it only when it is the default
     * fragment.
     */
    public final boolean startPreferenceFragment(String fragment, String key, Bundle args) {
        // Returns false and opens nothing when LauncherFlags.ATLEAST_P is set and the
        // manager's state is already saved.
        if (LauncherFlags.ATLEAST_P && getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentFactory factory = fm.getFragmentFactory();
        // Instantiated here only to test whether it is a DialogFragment; in the non-dialog branch
        // this instance is dropped and the new activity creates its own.
        Fragment pref = factory.instantiate(getClassLoader(), fragment);
        if (pref instanceof DialogFragment) {
            pref.setArguments(args);
            // Show the fragment as a dialog
            ((DialogFragment) pref).show(fm, key);
        } else {
            Intent intent = new Intent(this, SettingsActivity.class)
                    .putExtra(":settings:fragment", fragment)
                    .putExtra(":settings:fragment_args", args);
            startActivity(intent);
        }
        // Returning true tells the preference library the request was handled.
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu whose close item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    /**
     * Builds the preference screen and keeps public references to its bars and checkboxes, which
     * the external listeners read and write.
     */
    public static class LauncherSettingsFragment
            extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        public static final int UNUSED_INDEX;

        static {
            UNUSED_INDEX = 0;
        }

        public CandyPreferenceCategory workspaceCategory;
        public CandyPreferenceCategory visitCategory;
        public CandyPreferenceCategory accountCategory;
        public CandyPreferenceCategory rateCategory;
        public CandyPreferenceCategory feedbackCategory;
        public CandyPreferenceCategory supportCategory;
        public CandyPreferenceCategory beianCategory;
        public CandyPreferenceCategory handbookCategory;
        public CandyPreferenceCategory privacyCategory;
        public CandyPreferenceCategory serviceAgreementCategory;
        public CandyPreferenceCategory checkUpgradeCategory;
        /**
         * The grid bars are assigned in onCreatePreferences and read by
         * ResetDefaultsClickListener; they stay null when no profile was cached.
         */
        public SeekBarPreference workspaceRowSeek;
        public SeekBarPreference workspaceColumnSeek;
        public SeekBarPreference workspaceIconSizeSeek;
        public SeekBarPreference hotseatColumnSeek;
        public CandySeekBarPreference folderGridSeek;
        public CheckBoxPreference live2dWallpaperPref;
        /**
         * Key of a preference to highlight once, taken from the ":settings:fragment_args_key"
         * argument.
         */
        public String pendingHighlightKey;
        /**
         * Becomes true once the highlight has been scheduled.
         */
        public boolean isHighlighted = false;
        public RadioPreference gestureRightRadio;
        public RadioPreference gestureLeftRadio;
        public RadioPreference gestureBothRadio;

        public CheckBoxPreference fitFullScreenPref;

        public CheckBoxPreference gestureLeftSlashDownPref;
        public CheckBoxPreference gestureRightSlashUpPref;
        public CheckBoxPreference gestureRightSlashDownPref;
        public CheckBoxPreference gestureLeftSlashUpPref;
        public CheckBoxPreference gestureHorizontalSlidePref;
        public CheckBoxPreference gestureSlashDownToDeskPref;

        // Marks the device profile for reload when the icon size changes
        public static final class HighlightOnChangeListener implements Preference.OnPreferenceChangeListener {

            @Override
            public final boolean onPreferenceChange(Preference preference, Object any) {
                needsProfileReload = true;
                // Returning true accepts the new icon size so it is stored.
                return true;
            }
        }
        /**
         * One shared instance, attached to the icon size bar.
         */
        public HighlightOnChangeListener iconSizeListener = new HighlightOnChangeListener();

        /**
         * Runs on every creation of the fragment, recreation included, so the defaults and
         * listeners below are rebuilt each time.
         */
        @Override
        public final void onCreatePreferences(Bundle bundle, String rootKey) {

            BaseBundle args = getArguments();
            // Without an argument bundle there is no key to highlight.
            pendingHighlightKey = args == null ? null : args.getString(":settings:fragment_args_key");

            if (rootKey == null && !TextUtils.isEmpty(pendingHighlightKey)) {
                rootKey = null;
            }

            if (bundle != null) {
                isHighlighted = bundle.getBoolean("android:preference_highlighted");
            }

            // Inflate the preference hierarchy from XML into the launcher's preferences file. A
            // root key selects a nested screen and must name a PreferenceScreen, otherwise this
            // throws.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            setPreferencesFromResource(R.xml.launcher_preferences, rootKey);

            // Drop preferences that do not apply to this device
            PreferenceScreen prefScreen = getPreferenceScreen();
            // Walks from the end so removing a child does not shift the indices still to be
            // visited.
            for (int index = prefScreen.getPreferenceCount() - 1; index >= 0; index--) {
                Preference child = prefScreen.getPreference(index);
                String key = child.getKey();
                boolean keep;
                // Only "pref_allowRotation" and "flag_toggler" are conditional; every other child
                // is kept.
                if (!key.equals("pref_allowRotation")) {
                    if (!key.equals("flag_toggler")) {
                        keep = true;
                    } else {
                        Context toggleContext = getContext();
                        ArrayList flagList = DebugFlags.flags;
                        // The flag toggler is kept only when LauncherFlags.allowFlagToggler is set
                        // and the system's developer options setting is non-zero.
                        keep = LauncherFlags.allowFlagToggler
                                && Settings.Global.getInt(toggleContext.getApplicationContext().getContentResolver(),
                                "development_settings_enabled", 0) != 0;
                    }
                } else if (!InvariantDeviceProfile.INSTANCE.get(getContext()).getDisplayProfile(getContext()).rotationAlwaysAllowed) {
                    // The rotation toggle stays, defaulting to off, when the display profile does
                    // not always allow rotation; when it always does, the toggle is removed.
                    child.setDefaultValue(Boolean.FALSE);
                    keep = true;
                } else {
                    keep = false;
                }
                if (!keep) {
                    prefScreen.removePreference(child);
                }
            }
            // Uses the screen's or sub-screen's title as the activity title when it has one.
            if (getActivity() != null && !TextUtils.isEmpty(getPreferenceScreen().getTitle())) {
                getActivity().setTitle(getPreferenceScreen().getTitle());
            }

            // Without a cached profile the activity is closed and none of the fields below are
            // assigned, so they remain null.
            if (profile == null) {
                if(instance2!=null) instance2.finish();
            } else {
                // Creating the fragment clears pending flags, so only changes made on this screen
                // trigger the back-press refresh.
                needsProfileReload = false;
                needsHotseatRefresh = false;
                // Defaults come from the current grid profile, so a later reset restores the
                // profile's values rather than the field initializers.
                defaultWorkspaceRows = profile.getGridProfile(this.getContext()).option.rows;
                defaultWorkspaceColumns = profile.getGridProfile(this.getContext()).option.columns;
                defaultWorkspaceIconSize = Math.round(profile.getGridProfile(this.getContext()).iconSize);

                // Both fields receive the profile's hotseat count.
                defaultHotseatCount = defaultHotseatColumns =
                        profile.getGridProfile(this.getContext()).option.hotseatCount;

                CandySeekBarPreference cspref = findPreference("folder_row_column_per_page");
                folderGridSeek = cspref;
                // The stored progress is clamped to maxFolderColumns and written back;
                // folderMaxCells is its square, so progress 2 gives 4 cells.
                int count = cspref.progress;
                int p2=count> maxFolderColumns?maxFolderColumns:count;
                cspref.setProgress(p2,true);
                folderMaxCells = p2*p2;
                // The listener keeps this fragment so it can reach the bar and the static limits.
                folderGridSeek.setOnPreferenceChangeListener(new VipLimitedSquareChangeListener(this));

                workspaceRowSeek = findPreference("workspace_grid_row");
                // The row bar starts at the saved value, or defaultGridRows (7) when none is stored.
                workspaceRowSeek.setValue(getPreferenceManager().getSharedPreferences()
                        .getInt("workspace_grid_row", defaultGridRows));
                workspaceRowSeek.setOnPreferenceChangeListener(new VipLimitedValueChangeListener(this));

                // Live2D 壁纸开关
                live2dWallpaperPref = findPreference("live2d_wallpaper_enabled");
                // Entries fetched with a null check may be absent from the inflated screen; those
                // used without one must be present, or this method throws.
                if (live2dWallpaperPref != null) {
                    live2dWallpaperPref.setOnPreferenceClickListener(new LauncherToggleListener(this));
                }

                // 设置默认浏览器
                Preference setDefaultBrowser = findPreference("set_default_browser");
                if (setDefaultBrowser != null) {
                    setDefaultBrowser.setOnPreferenceClickListener(new LauncherDispatcher(13, this));
                }

                CheckBoxPreference recovery = findPreference("recovery");

                // 自定义壁纸
                Preference customWallpaper = findPreference("custom_wallpaper");
                if(customWallpaper!=null){
                    customWallpaper.setOnPreferenceClickListener(new LauncherDispatcher(16,this));
                }
                // 壁纸设置
                Preference wallpaperSettings = findPreference("wallpaper_settings");
                if (wallpaperSettings != null) {
                    wallpaperSettings.setOnPreferenceClickListener(new PermissionDenyListener(11, this));
                }

                workspaceColumnSeek = findPreference("workspace_grid_column");
                // Starts at the saved column count, or defaultColumnsB (5) when none is stored.
                workspaceColumnSeek.setValue(getPreferenceManager().getSharedPreferences()
                        .getInt("workspace_grid_column", defaultColumnsB));
                workspaceColumnSeek.setOnPreferenceChangeListener(new VipLimitedLevelChangeListener(this));

                workspaceIconSizeSeek = findPreference("workspace_icon_size");
                // Icon size changes only flag a profile reload and are always accepted.
                workspaceIconSizeSeek.setOnPreferenceChangeListener(iconSizeListener);

                hotseatColumnSeek = findPreference("hotseat_column");
                // Starts at the saved count, or defaultHotseatSize (6) when none is stored;
                // onBackPressed rereads the same key.
                hotseatColumnSeek.setValue(getPreferenceManager().getSharedPreferences()
                        .getInt("hotseat_column", defaultHotseatSize));
                hotseatColumnSeek.setOnPreferenceChangeListener(new VipLimitedFlagChangeListener(this));

                workspaceCategory = findPreference("workspace_setting_category");
                visitCategory = findPreference("visite_dahai123");
                accountCategory = findPreference("account");
                rateCategory = findPreference("rate_five_star");
                feedbackCategory = findPreference("feedback");
                supportCategory = findPreference("kefu");
                beianCategory = findPreference("beian");
                handbookCategory = findPreference("go_handbook");
                privacyCategory = findPreference("privacy");
                serviceAgreementCategory = findPreference("service_agreement");
                checkUpgradeCategory = findPreference("check_upgrade");
                // 关于页显示版本号
                EditTextPreference etp_ver = findPreference("pref_version");
                etp_ver.setSummary(androidx.activity.n_2.v(requireContext().getResources().getString(R.string.version), "2.5.3",
                        "173", ""));
                // 系统版本信息
                EditTextPreference cr_ver = findPreference("pref_android_rom_info");
                if(cr_ver!=null) {
                    // The summary has two lines: the Android release with its API level, then
                    // manufacturer and brand joined by a slash.
                    String rom = "Android " + Build.VERSION.RELEASE + ", level " + Build.VERSION.SDK_INT;
                    String vendor = Build.MANUFACTURER + "/" + Build.BRAND;
                    cr_ver.setSummary(rom + "\n" + vendor);
                }
                gestureRightRadio = findPreference("web_gesture_right");
                gestureLeftRadio = findPreference("web_gesture_left");
                gestureBothRadio = findPreference("web_gesture_both");

                // The workspace category reacts to clicks on its summary by resetting the grid
                // bars; the other categories react to title clicks.
                workspaceCategory.summaryClickListener = new ResetDefaultsClickListener(this);
                visitCategory.titleClickListener = new VisitWebsiteClickListener();
                accountCategory.titleClickListener = new UserActivityClickListener();
                rateCategory.titleClickListener = new MarketLinkClickListener();
                feedbackCategory.titleClickListener = new FeedbackClickListener();
                supportCategory.titleClickListener = new CustomerServiceClickListener();
                beianCategory.titleClickListener = new BeianClickListener();
                CandyPreferenceCategory cmdpref = findPreference("screen_nav_setting");
                cmdpref.titleClickListener = new LauncherCommandClickListener();
                // 广告过滤设置
                CandyPreferenceCategory adblock = findPreference("adblock");
                adblock.titleClickListener = new AdFilterClickListener(this);
                // 备份恢复
                CandyPreferenceCategory backup = findPreference("backup_restore");
                if (backup != null) {
                    backup.titleClickListener = new BackupRestoreClickListener(0);
                }
                //Sellador
                CandyPreferenceCategory sellador = findPreference("sellador");
                sellador.titleClickListener = new SelladorSettingsClickListener(this);
                handbookCategory.titleClickListener = new ReadmeClickListener();
                privacyCategory.titleClickListener = new PrivacyPolicyClickListener();
                serviceAgreementCategory.titleClickListener = new ServiceTermsClickListener();
                checkUpgradeCategory.titleClickListener = new UpgradeCheckClickListener();
                // Each of the three gesture radios gets its own listener holding this fragment.
                gestureRightRadio.setOnPreferenceClickListener(new FirstPairToggleListener(this));
                gestureLeftRadio.setOnPreferenceClickListener(new SecondPairToggleListener(this));
                gestureBothRadio.setOnPreferenceClickListener(new ThirdPairToggleListener(this));
                fitFullScreenPref = findPreference("fit_full_screen_gesture");
                // Only shown on Android 11 and later
                boolean gestureSupported = true;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    gestureSupported = false;
                }
                fitFullScreenPref.setVisible(gestureSupported);
                // setChecked writes the static fitFullScreenGesture value back to the preference,
                // replacing whatever was stored.
                fitFullScreenPref.setChecked(fitFullScreenGesture);
                fitFullScreenPref.setOnPreferenceClickListener(new FullScreenGestureClickListener(this));
                gestureLeftSlashDownPref = findPreference("gesture_left_slash_down");
                gestureRightSlashUpPref = findPreference("gesture_right_slash_up");
                gestureRightSlashDownPref = findPreference("gesture_right_slash_down");
                gestureLeftSlashUpPref = findPreference("gesture_left_slash_up");
                // Each gesture checkbox gets its own click listener holding this fragment.
                gestureLeftSlashDownPref.setOnPreferenceClickListener(new SettingsFlagGListener(this));
                gestureRightSlashUpPref.setOnPreferenceClickListener(new SettingsFlagHListener(this));
                gestureRightSlashDownPref.setOnPreferenceClickListener(new SettingsFlagIListener(this));
                gestureLeftSlashUpPref.setOnPreferenceClickListener(new SettingsFlagJListener(this));
                gestureHorizontalSlidePref = findPreference("gesture_horizontal_slide");
                gestureHorizontalSlidePref.setOnPreferenceClickListener(new SettingsFlagKListener(this));
                gestureSlashDownToDeskPref = findPreference("gesture_slashdown_toDesk");
                gestureSlashDownToDeskPref.setOnPreferenceClickListener(new SettingsFlagLListener(this));
            }
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // Accepts every change unconditionally.
            return true;
        }

        @Override
        public final void onResume() {
            super.onResume();
            // The highlight runs at most once; isHighlighted is saved in onSaveInstanceState() and
            // restored in onCreatePreferences().
            if (isAdded() && !isHighlighted) {
                // A highlight is built only when the key maps to an adapter position; a negative
                // index, such as for a key not on this screen, leads to the else branch.
                HighlightDecoration r= null;
                if (!TextUtils.isEmpty(pendingHighlightKey)) {
                    PreferenceGroup group = getPreferenceScreen();
                    if (group != null) {
                        RecyclerView list = getListView();
                        int index = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                                .getPreferenceAdapterPosition(pendingHighlightKey);
                        if (index >= 0) {
                            r = new HighlightDecoration(
                                    list, index,
                                    group.findPreference(pendingHighlightKey));
                        }
                    }
                }
                if (r != null) {
                    // Runs the highlight 600 ms later on the fragment's view.
                    getView().postDelayed(r, 600L);
                    isHighlighted = true;
                } else {
                    View view = getListView();
                    // Without a highlight a task is posted to the list instead; isHighlighted
                    // stays false, so this branch runs again on every resume.
                    view.post(new androidx.activity.g_2(23, view));
                }
            }
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("android:preference_highlighted",
                    isHighlighted);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView listView = getListView();
            // Captured once so each insets pass adds the bottom inset to the original padding
            // instead of stacking; 16 px padding and a 48 px bar give 64 px every time.
            final int bottomPadding = listView.getPaddingBottom();
            listView.setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        bottomPadding + insets.getSystemWindowInsetBottom());
                // Insets are returned unconsumed so other views still receive them.
                return insets;
            });
        }
    }

}
