package installer;

import android.content.Context;

import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import app.filter.FilterSubscription;
import app.util2.Clock2;

import com.alvaza.browser.adblockclient.AdBlockClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Installs a downloaded filter list: checks that it holds rules, keeps its text in the filter
 * store, records count, checksum and time on the subscription and loads it when it is on.
 */
public final class AdFilterInstallChecker {
    public final AdBlockManager manager;

    public AdFilterInstallChecker(Context context) {
        this.manager = AdBlockManager.getInstance(context);
    }

    /**
     * False, keeping the list installed before, when the download holds no rule (an error page,
     * say) or cannot be read or stored.
     */
    public boolean install(JSONObject json) {
        String id = json.optString("KEY_FILTER_ID");
        FilterSubscription subscription = FilterUpdater.filterMap.get(id);
        File file = new File(json.optString("KEY_FILE_PATH"));
        if (subscription == null || !file.isFile()) {
            return false;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            String text = new String(data, StandardCharsets.UTF_8);
            int count = new AdBlockClient(id).parse(text);
            if (count == 0 || !manager.fileStore.write("_" + id, data)) {
                return false;
            }
            subscription.filtersCount = count;
            subscription.checksum = Clock2.sha1Hex(text);
            subscription.updateTime();
            subscription.downloadState = "";
            if (subscription.isEnabled && manager.filterUpdater.isEnabled()) {
                manager.filterManager.load(id);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            file.delete();
        }
    }
}
