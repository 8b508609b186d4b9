/*
 * Holds the ordered set of domains for which sniffing is blocked and persists it in the ad-filter
 * preferences as one bracketed, comma-separated string. init must run first: it loads the
 * preferences, seeds the default domains when nothing is stored, and then reload parses the stored
 * string back into the set. Each change goes through save, which runs saveToFile on the background
 * executor via SniffTaskCallable and waits for it to finish.
 */
package app.sniff;

import android.content.SharedPreferences;

import app.adblock.AdFilterPrefs;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.util2.Clock2;

import com.alvaza.browser.CandyApplication;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

public final class SniffBlackList extends LinkedHashSet<String> {

    public static final String SNIFF_BLACK_LIST = "sniff_black_list";
    /**
     * Uses the same bracketed format as the stored value; the static block strips the brackets,
     * splits on commas and trims the pieces into DEFAULT_DOMAINS.
     */
    public static String DEFAULT_BLACK_LIST =
            "[youku.com,iqiyi.com,mgtv.com,bilibili.com,ximalaya.com,film.qq.com]";

    /**
     * Read by isDefault, so removing a default from the live set doesn't change what isDefault
     * reports.
     */
    private static final Set<String> DEFAULT_DOMAINS = new LinkedHashSet<>();

    public SharedPreferences appPrefs;

    static {
        String s = DEFAULT_BLACK_LIST;
        String[] split = s.substring(1, s.length() - 1).split(",");
        for (String piece : split) {
            String d = piece.trim();
            if (!d.isEmpty()) {
                DEFAULT_DOMAINS.add(d);
            }
        }
    }

    private static String trimEntry(String input) {
        return input.trim();
    }

    private static boolean isNonEmpty(String entry) {
        return entry.length() > 0;
    }

    private static String trimDomain(String input) {
        return input.trim();
    }

    public static boolean isNotEmptyDomain(String domain) {
        return domain.length() > 0;
    }

    Object getSaveResult() {
        return saveToFile();
    }

    /**
     * Accepts a comma-separated string. New entries are trimmed and blank ones dropped, then the
     * existing entries are appended and the set is rebuilt, so new domains come first: ' x.com,
     * ,y.com' with existing [y.com, z.com] gives [x.com, y.com, z.com]. The result is true
     * whenever the rebuilt set is non-empty, not only when something new was added.
     */
    public boolean addOne(Object item) {
        if (!(item instanceof String)) {
            return false;
        }
        String raw = ((String) item).trim();
        if (StringUtils.isEmpty(raw)) {
            return false;
        }
        String[] entries = raw.split(",");
        List<String> list = Arrays.asList(entries);
        List<String> combined = list.stream()
                .map(SniffBlackList::trimEntry)
                .filter(SniffBlackList::isNonEmpty)
                .collect(Collectors.toList());
        combined.addAll(this);
        clear();
        boolean changed = addAll(combined);
        save();
        return changed;
    }

    public void init() {
        // Without the application instance the preferences aren't touched and appPrefs stays null.
        if (CandyApplication.instance == null) return;
        AdFilterPrefs.getPrefs();
        appPrefs = AdFilterPrefs.getPrefs();
        if (!appPrefs.contains(SNIFF_BLACK_LIST)) {
            clear();
            // Defaults are written synchronously here so that reload below reads them back like
            // any stored list.
            String raw = DEFAULT_BLACK_LIST;
            String[] defaults = raw.substring(1, raw.length() - 1).split(",");
            List<String> defaultList = Arrays.asList(defaults);
            addAll(defaultList);
            saveToFile();
        }
        reload();
    }

    public boolean isBlocked(String urlOrHost) {
        if (StringUtils.isEmpty(urlOrHost)) {
            return false;
        }
        for (String key : this) {
            if (urlOrHost.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDefault(String domain) {
        return domain != null && DEFAULT_DOMAINS.contains(domain.trim());
    }

    public boolean reload() {
        try {
            // The set is cleared before parsing, so a failure leaves it empty. A value shorter
            // than three characters, such as '[]', gives an empty set; '[a.com, b.com]' becomes
            // a.com and b.com.
            clear();
            String raw = appPrefs.getString(SNIFF_BLACK_LIST, DEFAULT_BLACK_LIST);
            if (StringUtils.isEmpty(raw) || raw.length() < 3) return true;

            String inner = raw.substring(1, raw.length() - 1);
            String[] entries = StringUtils.isEmpty(inner) ? new String[0] : inner.split(",");
            List<String> list = Arrays.asList(entries);
            List<String> domains = list.stream()
                    .map(SniffBlackList::trimDomain)
                    .filter(SniffBlackList::isNotEmptyDomain)
                    .collect(Collectors.toList());
            addAll(domains);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void removeAll() {
        clear();
        save();
    }

    /**
     * Removes every entry that occurs inside the argument, so a full URL drops all entries
     * matching it; always reports true.
     */
    public boolean removeOne(String urlOrHost) {
        Iterator<String> iterator = iterator();
        while (iterator.hasNext()) {
            if (urlOrHost.contains(iterator.next())) {
                iterator.remove();
            }
        }
        save();
        return true;
    }

    public void save() {
        saveToFileAsync();
    }

    public boolean saveToFile() {
        try {
            SharedPreferences prefs = appPrefs;
            String json = Clock2.jsonToString(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SNIFF_BLACK_LIST, json);
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveToFileAsync() {
        Callable callable = new SniffTaskCallable(0, this);
        Future future = ThreadUtils.backgroundExecutor.submit(callable);
        try {
            // Blocks the caller until the background save completes; failures are only logged.
            future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
