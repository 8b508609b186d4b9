/*
 * Model of one search engine: its query URL template, suggestion source and icon, plus, for some
 * sites, a page script and CSS selectors for entering a keyword. The full constructor registers
 * the engine's icon in the static iconCache under its URL, and getIcon reads it back later. Static
 * helpers resolve the engine chosen in preferences against the launcher's engine map, and parse
 * suggestion responses with regexes. Subclasses mostly preset fields in their constructors or
 * override getSuggestions.
 */
package app.search3;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import app.activity.DownloadActivity;
import app.files.NetworkUtils;
import app.files.StringUtils;

import browser.trial.UserStatus;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 搜索引擎Model，toString() 输出 json 格式。
 * */
public class SearchEngine implements Cloneable {

	// url -> 图标资源 id 或 ActivityInfo
	public static HashMap<String, Object> iconCache = new HashMap<String, Object>() ;
	/**
	 * Upper bound on the number of suggestions kept from one JSON response.
	 */
	public static int maxSuggestions = 10;

	public  String title;
	@DrawableRes
	public  int iconResId = 0 ;
	public  String url = "";
	public  String remark;
	public  String suggestUrl;
	public  boolean scriptEnabled = false;
	public  String inputSelector = ""; // 输入框的 css 选择器
	// 向输入框填入关键字 kw 的脚本
	public String inputScript = "() => {\nsearchInput = document.querySelector(txtName);\nif(searchInput){\nif(searchInput.tagName=='INPUT'){searchInput.value=kw;}\nelse{searchInput.innerHTML=kw;}let evt = document.createEvent('HTMLEvents');\nevt.initEvent('input', true, true);\nsearchInput.dispatchEvent(evt);\n}\n}";
	public String sendSelector = ""; // 发送按钮的 css 选择器
    public String delayMillis = "1000";
	public  boolean checked  = false;
	public boolean suggestEnabled = true;
	public String suggestParam = "";

	/**
	 * 1 marks an engine backed by an installed activity, as tested by isApp.
	 */
	public  int type = 0;
	public ActivityInfo activityInfo = null ;

	public  SearchEngine() {
	}


	public SearchEngine(@DrawableRes int icon, String name, String url, String suggestUrl, String remark) {
		this(name, icon, url, suggestUrl, remark, false);
	}

	public SearchEngine(String name, @DrawableRes int icon, String url, String suggestUrl, String remark, boolean checked) {
		this.title = name;
		this.iconResId = icon;
		this.url = url;
		this.suggestUrl = suggestUrl;
		this.remark = remark;
		this.checked = checked;
        // Stores a boxed resource id; an id of 0 later sends getIcon to the favicon path. A later
        // engine with the same url overwrites the entry.
        iconCache.put(url, icon);
	}

	public String getSuggestUrl() {
		// Copies the default engine's suggest URL into this instance the first time it is needed,
		// so the value stays even if the default changes later.
		if (StringUtils.isEmpty(suggestUrl)) {
			var mDefaultEngine = defaultEngine();
			suggestUrl = mDefaultEngine.suggestUrl;
		}
		return suggestUrl;
	}

	/**
	 * url 含 {} 时把关键字填入其中，否则拼在 url 之后；有 suggestParam 时以 & 追加。
	 *
	 * @param keyword
	 * @return url 为空时返回空串
	 */
	public String buildUrl(String keyword) {
		String url = this.url;
		String params = suggestParam;
		String plainText = "";
		if (StringUtils.isNotEmpty(url)) {
			if (url.contains("{}")) {
				// The keyword is cleared after being placed in the template, so the join below
				// adds only the params, if there are any.
				url = androidx.activity.n_2.v(url, keyword);
				keyword = "";
			}
			if (StringUtils.isNotEmpty(params)) {
				plainText = androidx.activity.n_2.v("{}{}&{}", url, keyword, params);
			} else {
				plainText = androidx.activity.n_2.v("{}{}", url, keyword);
			}
		}
		return plainText;
	}

	@Override
	public String toString(){
		// Serializes only the listing fields; the script, selector and suggestion settings are
		// left out.
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("iconRid", iconResId);
			json.put("url", url);
			json.put("type", type);
			json.put("suggestUrl", suggestUrl);
			json.put("remark", remark);
			json.put("checked", checked);
		} catch (JSONException ignored) {
			ignored.printStackTrace();
		}
		return json.toString();
	}

	/** An engine of this one's class with its fields, to be changed apart from it. */
	public SearchEngine copy() {
		try {
			// Object.clone copies fields one to one, so the copy shares its strings and
			// ActivityInfo with this engine. The class implements Cloneable, so the catch only
			// satisfies the checked exception.
			return (SearchEngine) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean isApp() {
	    return type == 1 ;
    }

	public List<String> getSuggestions(String query) {
		// The base suggestions come from the launcher's shared suggest engine; the regex
		// subclasses override this.
		return Launcher.suggestEngine.getSuggestions(query);
	}

	// 按偏好设置里保存的 url 查找引擎；找不到时按 host 匹配，最后退回默认引擎
		public static SearchEngine findEngine(String name) {
			// name is a preference key that holds the chosen engine's URL. An unset key gives an
			// empty URL, which has no host, so the host search is skipped.
			String url = DownloadActivity.prefs.getString(name, "");
			SearchEngine engine = null;
			engine = Launcher.searchEngineMap.get(url);
			String host;
			// Host matching runs only when the exact URL lookup missed.
			if (engine == null) host = Uri.parse(url).getHost();
			else host = null;
			if (StringUtils.isNotEmpty(host)) {
				// Takes the first key, in the map's own iteration order, whose text contains the
				// host, and passes that engine to Launcher.setSearchEngine under the same name.
				List<String> matchedEngines = Launcher.searchEngineMap.keySet().stream()
						.filter(key -> key.contains(host))
						.collect(Collectors.toList());
				if (matchedEngines.size() > 0) {
					var matchedEngine = matchedEngines.get(0);
					if (matchedEngine.contains(host)) {
						engine = Launcher.searchEngineMap.get(matchedEngine);
						Launcher.setSearchEngine(engine, name, true);
					}
				}
			}
			if (engine == null) {
				// With no match, a name containing 1001 chooses between the launcher's recent and
				// fallback engines; every other name gets the default engine.
				boolean useDynScript = name.contains("1001");
				if (useDynScript) {
					UserStatus.isRecentlyChecked(75);
					engine = UserStatus.isRecentlyChecked(75) ? Launcher.recentEngine : Launcher.fallbackEngine;
				} else engine = defaultEngine();
			}
			return engine;
		}
		public static SearchEngine defaultEngine() {
			UserStatus.isRecentlyChecked(75);
			return Launcher.defaultSearchEngine;
		}

		public static Drawable getIcon(String url) {
			// Generic icon, returned whenever no better source is found.
			Drawable icon = Launcher.context.getDrawable(R.drawable.se128);
			if (StringUtils.isEmpty(url)) return icon;
			Object resIdOrIco = iconCache.get(url);
			// An activity-backed engine, which SiteSearchEngine caches as ActivityInfo, loads that
			// app's own icon.
			if( null != resIdOrIco && resIdOrIco instanceof ActivityInfo){
				ActivityInfo info = (ActivityInfo) resIdOrIco;
				return info.loadIcon(Launcher.context.getPackageManager());
			}
			Integer resId = ((Integer) resIdOrIco);
			// A missing entry or an id of 0 falls through to loading the URL's favicon bitmap; if
			// that returns null, the generic icon stays.
			if (resId != null && resId >= 1) {
				Drawable drawable = Launcher.context.getDrawable(resId);
				if (drawable != null) icon = drawable;
			} else {
				Bitmap bitmap = NetworkUtils.loadBitmap(url, Launcher.faviconCache, true, null, null);
				if (bitmap != null) icon = new BitmapDrawable(Launcher.context.getResources(), bitmap);
			}
			return icon;
		}

		// 收集 pattern 第一个分组的所有非空匹配
		public static List<String> matchGroups(String input, Pattern pattern) {
			// Null or empty input, or a null pattern, gives an immutable empty list. Matches whose
			// first group is empty are skipped, so "value":"a","value":"" with the value pattern
			// gives [a].
			if (StringUtils.isNotEmpty(input) && pattern != null) {
				Matcher m = pattern.matcher(input);
				ArrayList<String> ret = new ArrayList<>();
				while (m.find()) {
					String g = m.group(1);
					if (StringUtils.isEmpty(g)) {
						continue;
					}
					ret.add(g);
				}
				return ret;
			}
			return Collections.emptyList();
		}
}
