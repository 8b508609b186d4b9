/*
 * Keeps an insertion-ordered set of whitelisted domains and mirrors it in shared preferences under
 * a single key. The constructor calls init, which fetches the preferences and runs reload to
 * rebuild the set by stripping the stored string's brackets and splitting on commas. The built-in
 * list is used when nothing is stored yet. Every mutating method changes the set in memory and
 * then calls save.
 */
package app.adfilter;

import android.content.SharedPreferences;

import app.adblock.AdFilterPrefs;
import app.files.StringUtils;

import app.util2.Clock2;

import com.alvaza.browser.CandyApplication;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public final class AdWhiteList extends LinkedHashSet<String> {

    public static final String AD_WHITE_LIST = "ad_white_list";

    public SharedPreferences appPrefs;

    public String DEFAULT_WHITE_LIST = "[iqiyi.com,qq.com,youku.com,mgtv.com,ixigua.com,baidu.com,bdstatic.com,douyin.com,kuaishou.com,xiaohongshu.com,toutiao.com,bing.com,google.com]";

    public AdWhiteList() {
        init();
    }

    /**
     * Accepts one domain or several separated by commas. New entries are placed ahead of existing
     * ones, and duplicates collapse. For example, set [a.com] with input " b.com, a.com" gives the
     * list [b.com, a.com, a.com], then the set [b.com, a.com]. The result is addAll's answer after
     * clear, so it is true whenever the merged list is non-empty.
     */
    public boolean addOne(Object obj) {
        if (!(obj instanceof String)) return false;
        String domain = ((String) obj).trim();
        if (StringUtils.isEmpty(domain)) return false;

        String[] whitelist = domain.split(",");
        List<String> list = Arrays.stream(whitelist)
                .map(AdWhiteList::trimValue)
                .filter(AdWhiteList::isNotEmpty)
                .collect(Collectors.toList());

        list.addAll(this);
        this.clear();
        boolean isAddAll = this.addAll(list);
        save();
        return isAddAll;
    }

    public void init() {
        // Without the application instance the preferences are not read and the set stays empty.
        if (CandyApplication.instance == null) return;
        AdFilterPrefs.getPrefs();
        appPrefs = AdFilterPrefs.getPrefs();
        reload();
    }

    public boolean reload() {
        boolean reloaded = false;
        try {
            this.clear();
            String json = appPrefs.getString(AD_WHITE_LIST, DEFAULT_WHITE_LIST);
            // Stored values shorter than three characters, such as "[]", mean an empty whitelist
            // and still count as a successful reload.
            if (StringUtils.isEmpty(json) || json.length() < 3) return true;
            // Strip the surrounding brackets before splitting the entries
            String newJson = json.substring(1, json.length() - 1);
            String[] domains = StringUtils.isEmpty(newJson) ? new String[]{} : newJson.split(",");
            addAll(Arrays.stream(domains).map(AdWhiteList::trimEntry).collect(Collectors.toList()));
            reloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reloaded;
    }

    public void removeAll() {
        this.clear();
        save();
    }

    public boolean removeOne(String host) {
        Iterator<String> iterator = this.iterator();
        while (iterator.hasNext()) {
            String one = iterator.next();
            if (host.contains(one)) {
                iterator.remove();
            }
        }
        save();
        return true;
    }

    public void save() {
        saveToFileAsync();
    }

    /**
     * The result only reports that the edit was queued, since apply() returns before the disk
     * write finishes.
     */
    public boolean saveToFile() {
        boolean isSaved = false;
        try {
            String json = Clock2.jsonToString(this);
            SharedPreferences.Editor edit = appPrefs.edit();
            edit.putString(AD_WHITE_LIST, json);
            edit.apply();
            isSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    public void saveToFileAsync() {
        // The list is serialized and handed to the preferences on the calling thread, so saves
        // keep the order of the changes; apply() writes to disk off the calling thread.
        saveToFile();
    }

    public static boolean isNotEmpty(String s) {
        return s.length() > 0;
    }

    public static String trimEntry(String s) {
        return s.trim();
    }

    public static String trimValue(String s) {
        return s.trim();
    }
}
