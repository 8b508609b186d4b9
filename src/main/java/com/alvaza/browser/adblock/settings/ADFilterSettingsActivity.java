/*
 * A settings screen for ad-filter subscriptions. It lists the subscriptions held in
 * FilterUpdater's map, switches filtering on and off, opens the whitelist and marked-ad popups,
 * and lets the user add, update or reset subscriptions. onCreate needs Launcher.instance; without
 * it the screen shows only its layout, and the static fields keep their earlier values. The static
 * filterAdapter lets notifyFilterUpdated refresh rows by posting to the main thread, and onDestroy
 * clears it. The add-filter confirm popup is built once in onCreate and reused each time the menu
 * opens it.
 */
package com.alvaza.browser.adblock.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import app.adblock.listeners.FilterAdapter;
import app.adblock.listeners.FilterPredicate;
import app.adblock.listeners.NotifyItemRunnable;
import app.adblock.listeners.SwitchListener;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.filter.FilterSubscription;
import app.launcher2.MaintenanceTask;
import app.launcher2.UrlMatcher;
import app.popup.PopupInfo;
import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;
import app.popup.style.PopupConfig;
import app.popup.anim.PopupAnimation;
import util.EditTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import com.alvaza.browser.adblock.whitelist.WhiteListAttachPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

public class ADFilterSettingsActivity extends BaseActivity {

    /**
     * Kept so the confirm handler can turn off autoOpenSoftInput on its options after rejecting
     * the input.
     */
    public PopupConfig.PopupFactory addFilterBuilder;
    public ConfirmPopupView addFilterPopup;
    /**
     * Static so that notifyFilterUpdated can reach the adapter without an activity instance. It
     * holds the adapter of the live screen and is cleared when that screen is destroyed.
     */
    public static FilterAdapter filterAdapter;
    /**
     * Set in onCreate from AdBlockManager; the menu handlers and the add dialog read it through
     * this static field.
     */
    public static FilterUpdater filterRepository;

    public static void notifyFilterUpdated(FilterSubscription filter) {
        if (filterAdapter == null) {
            return;
        }
        // indexOf matches by the subscription's equals; a subscription not in the adapter list
        // posts a MaintenanceTask instead of a single-row update.
        int itemIndex = filterAdapter.filters.indexOf(filter);
        if (itemIndex >= 0) {
            // Both branches post to the main thread and do not touch the adapter here, so this
            // method can be called from a background thread.
            ThreadUtils.runOnMainThread(new NotifyItemRunnable(itemIndex));
        } else {
            ThreadUtils.runOnMainThread(new MaintenanceTask(2));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        setContentView(R.layout.adfilter_settings);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without a launcher there is no AdBlockManager to read, so the list, the switch and all
        // click handlers stay unset.
        if (Launcher.instance == null) {
            return;
        }
        filterRepository = AdBlockManager.getInstance(Launcher.instance).filterUpdater;
        RecyclerView view = findViewById(R.id.filterRecyclerView);
        filterAdapter = new FilterAdapter(this, inflater);
        view.setAdapter(filterAdapter);
        view.setLayoutManager(new LinearLayoutManager(this));
        FilterAdapter adapter = filterAdapter;
        // The map's values are copied, so the adapter list does not follow later map changes until
        // it is reloaded.
        ArrayList newFilters = new ArrayList(FilterUpdater.filterMap.values());
        adapter.filters.clear();
        adapter.filters.addAll(newFilters);
        adapter.notifyDataSetChanged();

        boolean isFilterEnabled = filterRepository.isEnabled();
        SwitchCompat filterSwitch = findViewById(R.id.enableSwitch);
        filterSwitch.setChecked(isFilterEnabled);
        // The list is hidden while filtering is off; the switch listener is given the same view.
        if (isFilterEnabled) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        filterSwitch.setOnCheckedChangeListener(new SwitchListener(this, 0, view));

        findViewById(R.id.ad_white_list).setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View v) {
                        String url = Launcher.getCurrentTab().getUrl();
                        ArrayList<String> whiteList = new ArrayList<>(Launcher.adWhiteList);
                        WhiteListAttachPopupView whiteListPopup = new WhiteListAttachPopupView(ADFilterSettingsActivity.this);
                        whiteListPopup.sites.clear();
                        whiteListPopup.sites.addAll(whiteList);
                        // When NetworkUtils.isAboutBlank reports the URL, str stays empty and no
                        // host is passed to the popup.
                        String str = "";
                        PopupInfo popupInfo = new PopupInfo();
                        popupInfo.hasShadowBg = false;
                        popupInfo.popupPosition = PopupAnimation.NoAnimation;
                        whiteListPopup.popupInfo = popupInfo;
                        if (!NetworkUtils.isAboutBlank(url, false)) {
                            str = Uri.parse(url).getHost();
                        }
                        whiteListPopup.setWhiteList(str);
                        whiteListPopup.show();
                    }
                }
        );
        ((Button)findViewById(R.id.mark_ad_manage)).setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View v) {
                        Launcher launcher = Launcher.instance;
                        if (launcher != null) {
                            launcher.showMarkAdManage(ADFilterSettingsActivity.this);
                        }
                    }
                }
        );
        PopupConfig.PopupFactory addFilterPopupBuilder = new PopupConfig.PopupFactory(this);
        addFilterPopupBuilder.options.hasShadowBg = false;
        addFilterBuilder = addFilterPopupBuilder;
        // Built once here; the same popup and its edit fields are reused, and the add-filter menu
        // item clears the fields before each opening.
        addFilterPopup = addFilterBuilder.buildConfirmPopup(this.getString(R.string.add_filter), R.layout.dialog_add_filter);
        ConfirmPopupView confirmPopupView = addFilterPopup;
        CancelListener cancelListener = new CancelListener() {
            public final void onCancel() {
                addFilterPopup.dismiss();
            }
        };
        confirmPopupView.cancelListener = cancelListener;

        ConfirmListener confirmListener = new ConfirmListener() {
            public final void onConfirm() {
                EditText urlEdit = addFilterPopup.findViewById(R.id.filterUrlEdit);
                EditText nameEdit = addFilterPopup.findViewById(R.id.filterName);
                EditText remarkEdit = addFilterPopup.findViewById(R.id.filterRemark);

                String url = EditTextUtils.getText(urlEdit);
                String name = EditTextUtils.getText(nameEdit);
                String remark = EditTextUtils.getText(remarkEdit);

                // Checks run in this order: duplicate URL, empty name, duplicate name, then URL
                // validity. Each failure shows a toast, leaves the dialog open and turns off
                // autoOpenSoftInput.
                if (filterRepository.filterMap.values().stream().filter(new UrlMatcher(url, 1)).count() > 0) {
                    Toast.makeText(ADFilterSettingsActivity.this.getApplicationContext(), R.string.repetitive_url, Toast.LENGTH_SHORT).show();
                    addFilterBuilder.options.autoOpenSoftInput = false;
                    return;
                }
                if (StringUtils.isEmpty(name)) {
                    Toast.makeText(ADFilterSettingsActivity.this.getApplicationContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
                    addFilterBuilder.options.autoOpenSoftInput = false;
                    return;
                }
                if (filterRepository.filterMap.values().stream().filter(new FilterPredicate(name, 0)).count() > 0) {
                    Toast.makeText(ADFilterSettingsActivity.this.getApplicationContext(), R.string.repetitive_name, Toast.LENGTH_SHORT).show();
                    addFilterBuilder.options.autoOpenSoftInput = false;
                    return;
                }else {
                    // URLUtil.isNetworkUrl accepts only http and https URLs.
                    boolean vaildUrl = !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
                    if (!vaildUrl) {
                        Toast.makeText(ADFilterSettingsActivity.this.getApplicationContext(), R.string.invalid_url, Toast.LENGTH_SHORT).show();
                        addFilterBuilder.options.autoOpenSoftInput = false;
                        return;
                    }
                }

                String filterName = StringUtils.isEmpty(name) ? FileUtils.guessFileName(url, "filter_") : name;
                // The chosen name is made file-name safe before it becomes the new subscription's
                // first constructor argument.
                String str = FileUtils.toSafeFileName(filterName);

                FilterUpdater filterUpdater = filterRepository;
                // A subscription is created and saved only when none is found under the URL key;
                // in either case its id is then sent for update.
                FilterSubscription newFilter = filterUpdater.filterMap.get(url);
                if (newFilter == null) {
                    newFilter = new FilterSubscription(str, url, remark);
                    filterUpdater.filterMap.put(newFilter.id, newFilter);
                    filterUpdater.saveFilterMap();
                }

                // Only this subscription's id is passed to updateFilters, and then the dialog
                // closes.
                filterRepository.updateFilters(Arrays.asList(newFilter.id));
                addFilterPopup.dismiss();
            }
        };

        confirmPopupView = addFilterPopup;
        confirmPopupView.confirmListener = confirmListener;
    }

    @Override
    public void onDestroy() {
        RecyclerView view = findViewById(R.id.filterRecyclerView);
        // The static adapter is cleared only if it still belongs to this screen's list, so an
        // adapter set by a newer screen is not dropped.
        if (view != null && filterAdapter != null && view.getAdapter() == filterAdapter) {
            view.setAdapter(null);
            filterAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns false until onCreate has set filterRepository.
        if (item == null || filterRepository == null || FilterUpdater.filterMap == null) {
            return false;
        }
        int itemId = item.getItemId();

        switch (itemId) {

            case R.id.menu_reset: {
                FilterUpdater filterUpdater = filterRepository;
                // The loop runs over a copy, so entries can be removed from filterMap inside it
                // without breaking the iteration.
                ArrayList<FilterSubscription> unsubscribeList = new ArrayList(FilterUpdater.filterMap.values());
                Iterator<FilterSubscription> filterIterator = unsubscribeList.iterator();
                while (filterIterator.hasNext()) {
                    FilterSubscription subscription = filterIterator.next();
                    // Each subscription is toggled through the manager before its entry is
                    // removed; the emptied map is saved, then refilled from
                    // AdBlockManager.filterRules.
                    filterUpdater.manager.toggleFilter(subscription.id);
                    FilterUpdater.filterMap.remove(subscription.id);
                }
                filterUpdater.saveFilterMap();
                FilterUpdater.filterMap.putAll(AdBlockManager.filterRules);

                // The adapter is reloaded from the refilled map, the map is saved again, and every
                // key is sent for update.
                filterAdapter.filters.clear();
                filterAdapter.filters.addAll(FilterUpdater.filterMap.values());
                filterAdapter.notifyDataSetChanged();

                FilterUpdater filterRepository = ADFilterSettingsActivity.filterRepository;
                filterRepository.saveFilterMap();
                filterRepository.updateFilters(new ArrayList(FilterUpdater.filterMap.keySet()));

            } break;

            case R.id.menu_update: {
                // Requests an update for every subscription key currently in the map.
                ArrayList<String> entries = new ArrayList<>(FilterUpdater.filterMap.keySet());
                ADFilterSettingsActivity.filterRepository.updateFilters(entries);
            } break;

            case R.id.menu_add_filter: {
                EditText urlEdit = addFilterPopup.findViewById(R.id.filterUrlEdit);
                EditText nameEdit = addFilterPopup.findViewById(R.id.filterName);
                EditText remarkEdit = addFilterPopup.findViewById(R.id.filterRemark);
                // The fields are cleared each time because the same popup instance is shared
                // across openings.
                urlEdit.setText("");
                nameEdit.setText("");
                remarkEdit.setText("");
                addFilterPopup.show();
            } break;

            case android.R.id.home: {
                onBackPressed();
            } break;
        }
        // Returns true for any item, including ids not handled above.
        return true;
    }
}
