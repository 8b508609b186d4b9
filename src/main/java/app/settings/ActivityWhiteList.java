package app.settings;

import android.content.SharedPreferences;

import app.adblock.AdFilterPrefs;
import app.files.StringUtils;

import com.alvaza.browser.CandyApplication;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import app.util2.Clock2;

/**
 * Set of entries kept in the shared preferences under {@link #ACTIVITY_TOP_LIST}.
 */
public final class ActivityWhiteList extends LinkedHashSet {
    public static final String ACTIVITY_TOP_LIST = "process_text_activity_top";
    public String DEFAULT_WHITE_LIST= "[]";

    public SharedPreferences appPrefs;


    public ActivityWhiteList(){
        init();
    }

    // Adds the comma-separated entries in front of the existing ones.
    public boolean addOne(Object o) {
        // Non-String or blank input returns false and saves nothing.
        if(!(o instanceof String)){
            return false;
        }
        String text= ((String) o).trim();
        if(StringUtils.isEmpty(text)) return false;
        // Rebuilding the set with the new entries first puts them in front. An entry that is
        // already present keeps its first position, so re-adding it moves it to the front.
        List wlist= Arrays.asList(text.split(","))
                .stream()
                .map(ActivityWhiteList::trimEntry)
                .filter(ActivityWhiteList::isNonEmpty).collect(Collectors.toList());
        wlist.addAll(this);
        clear();
        boolean added= addAll(wlist);
        save();
        return added;
    }


    public void init(){
        // Without the application instance appPrefs stays null and the set stays empty. Later
        // reload or saveToFile calls then fail inside their catch and return false.
        if(CandyApplication.instance==null){
            return;
        }
        AdFilterPrefs.getPrefs();
        appPrefs = AdFilterPrefs.getPrefs();
        reload();
    }

    public boolean reload(){
        boolean ok=false;
        try {
            clear();
            String text=  appPrefs.getString(ACTIVITY_TOP_LIST, DEFAULT_WHITE_LIST);
            // Text shorter than 3 characters, such as the default "[]", means an empty list. The
            // set stays cleared and true is returned.
            if(StringUtils.isEmpty(text)|| text.length()<3){
                return true;
            }
            // strip the surrounding brackets
            String trimbody= text.substring(1, text.length() - 1);
            addAll(Arrays.asList(StringUtils.isEmpty(trimbody)? new String[]{}: trimbody.split(","))
                    .stream()
                    .map(ActivityWhiteList::trimValue)
                    .collect(Collectors.toList()));
            ok=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public void removeAll(){
        clear();
        save();
    }

    public boolean removeOne(String o){
        Iterator iterator = iterator();
        while(iterator.hasNext()) {
            String entry= (String)iterator.next();
            // This removes only the entry equal to o. It always returns true.
            if(o.equals(entry)) {
                iterator.remove();
            }
        }
        save();
        return true;
    }

    public void save(){
        // The disk write happens later, through the preferences' apply().
        saveToFileAsync();
    }

    public boolean saveToFile(){
        boolean ok=false;
        try {
            String content= Clock2.jsonToString(this);
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putString(ACTIVITY_TOP_LIST, content);
            // apply() updates the preferences in memory at once and writes them to disk later, so
            // true does not mean the disk write finished.
            editor.apply();
            ok=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }


    public void saveToFileAsync() {
        // The list is serialized and handed to the preferences on the calling thread, so saves
        // keep the order of the changes; apply() writes to disk off the calling thread.
        saveToFile();
    }

    public static String trimEntry(String c) {
        return c.trim();
    }

    public static String trimValue(String s) {
        return s.trim();
    }

    public static boolean isNonEmpty(String s) {
        return s.length()>0;
    }

}
