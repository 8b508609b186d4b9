/*
 * Describes one page load, with defaults for retries, caching and timeout, built either from a raw
 * URL or from a search engine configuration.
 */
package search;

import androidx.activity.n_2;
import androidx.annotation.Nullable;

import app.files.NetworkUtils;
import app.files.StringUtils;

import com.alvaza.browser.launcher3.Launcher;

import app.constants.ConstantHolder;

import app.search3.SearchEngine;

public final class LoadRequest
{
  public String url;
  public String title;
  public boolean enabled = true;
  public int retries;
  public SearchEngine config; // 当前搜索引擎的配置
  public boolean secure = false;
  public boolean ignoreCache = false;
  public boolean fresh = true;
  public boolean preview = false;
  public boolean interactive = true;
  public int timeout = 6000;

  public static LoadRequest blank = create("about:blank", null); // 空白请求

  public static LoadRequest create(String url, @Nullable String title)
  {
    // reading the holder loads the Launcher class
    ConstantHolder<Launcher> holder = Launcher.instanceHolder;
    return new LoadRequest(url, title);
  }

  public LoadRequest(String url, @Nullable String title)
  {
    // reading the holder loads the Launcher class
    ConstantHolder<Launcher> holder = Launcher.instanceHolder;
    this.title = title;
    retries = 0;
    if (!NetworkUtils.isGlobalNetwork && StringUtils.isNotEmpty(url) && url.contains("www.bing.com")) url = url.replace("www.bing.com", "cn.bing.com");
    this.url = url;
  }

  public static LoadRequest fromConfig(SearchEngine conf, String term)
  {
    if (conf == null) conf = SearchEngine.defaultEngine();
    if (StringUtils.isEmpty(conf.url)) conf = SearchEngine.defaultEngine();
    // If inputSelector is set, the URL is conf.url plus suggestParam as the query, with a slash
    // added only when conf.url lacks a trailing one. Otherwise the engine builds the URL from the
    // term.
    String url = StringUtils.isNotEmpty(conf.inputSelector) ?
      (conf.url.endsWith("/") ? n_2.v("{}?{}", conf.url, conf.suggestParam) : n_2.v("{}/?{}", conf.url, conf.suggestParam)) : conf.buildUrl(term);
    var to = new LoadRequest(url, term);
    to.config = conf;
    to.enabled = conf.suggestEnabled;
    to.fresh = false;
    // Engines with scripts enabled get 16000 in place of the default 6000.
    if (conf.scriptEnabled) to.timeout = 16000;
    return to;
  }
}
