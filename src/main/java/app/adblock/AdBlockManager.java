/*
 * Registers seven built-in filter subscriptions in a static ordered map, with all but one switched
 * off explicitly. It then sets up file storage and builds the AnalyticsTracker and FilterUpdater
 * around the shared client holder. getInstance creates one manager lazily with double-checked
 * locking. shouldBlock checks a request URL against the holder's main client first and then the
 * registered clients. A blocking result is filled with the request URL, the page URL and an empty
 * response.
 */
package app.adblock;

import android.content.Context;
import android.net.Uri;

import androidx.activity.g_2;
import androidx.lifecycle.q_2;

import app.files.StringUtils;
import app.files.ThreadUtils;
import app.filter.FilterSubscription;
import app.history.BrowserView;

import com.alvaza.browser.adblockclient.AdBlockClient;
import com.alvaza.browser.adblockclient.MatchResult;
import com.dahai.browser.R;

import data.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import rules.ResourceType;
import rules.RuleMatcher;

public final class AdBlockManager {
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully constructed manager
     * from any thread.
     */
    public static volatile AdBlockManager instance = null;

    /**
     * Static and insertion-ordered, so FilterUpdater copies these defaults in this order when no
     * saved map exists.
     */
    public static final LinkedHashMap<String, FilterSubscription> filterRules = new LinkedHashMap<>();

    public Context context;

    public AnalyticsTracker filterManager;

    public q_2 fileStore;

    public FilterUpdater filterUpdater;

    /**
     * Shared with the AnalyticsTracker built below; shouldBlock reads its client field on every
     * call.
     */
    public final AdBlockClientHolder clientCache = new AdBlockClientHolder();

    public AdBlockManager(Context context) {
        this.context = context;

        // Every map key repeats the first constructor argument of its subscription.
        FilterSubscription old_nuaa_adb = new FilterSubscription("nuaa",
                "https://proxy.example/https://raw.githubusercontent.com/filter-author/adblockfilters/main/rules/adblockfilters.txt",
                R.string.nuaa_remark);
        old_nuaa_adb.isEnabled = false;
        filterRules.put("nuaa", old_nuaa_adb);

        // This entry keeps whatever isEnabled value the constructor gives it, while each of the
        // others is set to false.
        filterRules.put("AdGuardChinese", new FilterSubscription("AdGuardChinese", "https://filters.adtidy.org/extension/chromium/filters/224.txt", R.string.AdGuardChinese_remark));

        FilterSubscription adGuardBase = new FilterSubscription("AdGuardBase", "https://filters.adtidy.org/extension/chromium/filters/2.txt", R.string.adguard_base_remark);
        adGuardBase.isEnabled = false;
        filterRules.put("AdGuardBase", adGuardBase);

        FilterSubscription privacyLite = new FilterSubscription("EasyPrivacyLite", "https://filters.adtidy.org/extension/chromium/filters/118_optimized.txt", R.string.privacyLite_remark);
        privacyLite.isEnabled = false;
        filterRules.put("EasyPrivacyLite", privacyLite);

        FilterSubscription adAnnoyances = new FilterSubscription("AdGuardAnnoyances", "https://filters.adtidy.org/extension/chromium/filters/14.txt", R.string.AdGuardAnnoyances_remark);
        adAnnoyances.isEnabled = false;
        filterRules.put("AdGuardAnnoyances", adAnnoyances);

        FilterSubscription nocoin = new FilterSubscription("NoCoinFilterList", "https://filters.adtidy.org/extension/chromium/filters/242.txt", R.string.NoCoin_remark);
        nocoin.isEnabled = false;
        filterRules.put("NoCoinFilterList", nocoin);

        FilterSubscription tracking = new FilterSubscription("AdGuardTrackingProtection", "https://filters.adtidy.org/extension/chromium/filters/3.txt", R.string.privacyLite_remark);
        tracking.isEnabled = false;

        filterRules.put("AdGuardTrackingProtection", tracking);

        // Filter data lives in the filter_data folder inside the app's private files directory.
        fileStore = new q_2(new File(context.getFilesDir(), "filter_data"));

        this.filterManager = new AnalyticsTracker(clientCache, fileStore);

        // reads the custom rules file when it exists; the content is not kept
        if (new File((File) ((q_2) this.filterManager.storage).a, "_custom").exists()) {
            new String(((q_2) this.filterManager.storage).c("_custom"));
        }

        filterUpdater = new FilterUpdater(context, filterManager);

        // The task built from this manager runs after a 600 ms delay, so the constructor returns
        // first.
        ThreadUtils.runAfterDelay(new g_2(14, this), 600L);
    }

    /**
     * Returns null while no instance exists and context is null; the first non-null context builds
     * the instance, and later contexts are ignored.
     */
    public static AdBlockManager getInstance(Context context) {
        if (AdBlockManager.instance == null) {
            synchronized (AdBlockManager.class) {
                if (AdBlockManager.instance == null && context != null) {
                    AdBlockManager.instance = new AdBlockManager(context);
                }
            }
        }
        return AdBlockManager.instance;
    }

    /**
     * Returns NOT_BLOCK for a null uri or an empty page URL. An exception match from the main
     * client also returns NOT_BLOCK at once, and a non-blocking main result falls through to the
     * registered clients.
     */
    public final MatchResult shouldBlock(Uri uri, String str) {
        MatchResult matchResult2;
        if (uri == null || StringUtils.isEmpty(str)) {
            return MatchResult.NOT_BLOCK;
        }
        String uri2 = uri.toString();
        ResourceType from = ResourceType.from(uri);
        AdBlockClient adBlockClient = this.clientCache.client;
        MatchResult matchResult = null;
        if (adBlockClient != null) {
            matchResult = adBlockClient.match(uri2, str, from);
            if (matchResult.hasException()) {
                matchResult2 = MatchResult.NOT_BLOCK;
                return matchResult2;
            } else if (!matchResult.shouldBlock) {
                matchResult = null;
            }
        }
        // the registered clients are only consulted when the main client did not block
        if (matchResult == null) {
            // Iterates a snapshot copy, so changes to the shared map during matching cannot
            // disturb the loop. The last blocking client wins, and any exception match stops the
            // loop with no block. For example, if A blocks, B does not and C has an exception, the
            // result is NOT_BLOCK.
            for (Object registeredClient : new ArrayList<Object>(AdBlockClientHolder.clients.values())) {
                MatchResult matchResult3 = ((RuleMatcher) registeredClient).match(uri2, str, from);
                if (matchResult3.hasException()) {
                    matchResult = null;
                    break;
                } else if (matchResult3.shouldBlock) {
                    matchResult = matchResult3;
                }
            }
        }
        if (matchResult == null) {
            matchResult2 = MatchResult.NOT_BLOCK;
        } else if (matchResult.matchedRule != null) {
            // These fields are written onto the object the matcher returned before it is handed
            // back.
            matchResult.rscUrl = uri2;
            matchResult.webUrl = str;
            matchResult.resourceResponse = BrowserView.emptyResponse;
            matchResult2 = matchResult;
        } else {
            matchResult2 = MatchResult.NOT_BLOCK;
        }
        return matchResult2;
    }
}
