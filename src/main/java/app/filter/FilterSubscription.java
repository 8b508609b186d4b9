/*
 * Describes one filter-list subscription: its source url, id and display name, remark, enabled
 * flag and download results (filter count, update time and checksum). fromJson and toJson convert
 * eight fields. downloadState and remarkResId are left out, so after a round trip getRemark
 * returns the plain remark and downloadState is back to its empty default. needUpdate combines
 * isEnabled, isRunning, hasDownloaded and updateTime to decide whether the list should be fetched
 * again. updateTime() stamps the current time.
 */
package app.filter;

import android.content.Context;

import androidx.activity.n_2;

import app.files.DateFormats;
import app.files.StringUtils;

import app.util2.Clock2;

import java.io.Serializable;
import java.time.ZoneId;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringFormatter;

public final class FilterSubscription
  implements Serializable
{
  public String checksum = "";
  
  /**
   * Freshness window in seconds: 604800 = 7 × 24 × 3600, which is one week.
   */
  public final long duration = 604800L;
  
  public String downloadState = "";
  
  public int filtersCount;
  
  public String id;
  
  public boolean isEnabled = true;
  
  public String name;
  
  public String remark = "";
  
  /**
   * A nonzero string resource id takes precedence over remark in getRemark.
   */
  public int remarkResId = 0;
  
  public long updateTime = 0L;
  
  public String url;
  
  public FilterSubscription() {}
  
  public FilterSubscription(String id, String url)
  {
    this(id, url, "");
  }
  
  public FilterSubscription(String id, String url, int remarkResId)
  {
    // url must be non-null. It is set before the id because getRandomName hashes it.
    this.url = url.trim();
    if (StringUtils.isEmpty(id)) {
      id = getRandomName();
    }
    this.id = id;
    this.name = id;
    this.remarkResId = remarkResId;
  }
  
  public FilterSubscription(String id, String url, String remark)
  {
    this.url = url.trim();
    if (StringUtils.isEmpty(id)) {
      id = getRandomName();
    }
    this.id = id;
    this.name = id;
    this.remark = remark;
  }
  
  public static FilterSubscription fromJson(String json)
  {
    // Null, empty or unparsable text gives null instead of throwing.
    if (StringUtils.isEmpty(json)) {
      return null;
    }
    JSONObject jsonObject;
    try
    {
      jsonObject = new JSONObject(json);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
    return fromJson(jsonObject);
  }
  
  public static FilterSubscription fromJson(JSONObject jsonObject)
  {
    if (jsonObject == null) {
      return null;
    }
    FilterSubscription subscription = new FilterSubscription();
    try
    {
      // Fields are read in this order, and a missing or mistyped key stops the reading, so the
      // result can be partly filled. For example, without "remark" the url stays null, and
      // isEnabled, filtersCount, updateTime and checksum keep their defaults.
      subscription.id = jsonObject.getString("id");
      subscription.name = jsonObject.getString("name");
      subscription.remark = jsonObject.getString("remark");
      subscription.url = jsonObject.getString("url");
      subscription.isEnabled = jsonObject.getBoolean("isEnabled");
      subscription.filtersCount = jsonObject.getInt("filtersCount");
      subscription.updateTime = jsonObject.getLong("updateTime");
      subscription.checksum = jsonObject.getString("checksum");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return subscription;
  }
  
  public static JSONObject toJson(FilterSubscription subscription)
  {
    if (subscription == null) {
      // A null subscription becomes an empty object, so toJsonStr(null) returns "{}".
      return new JSONObject();
    }
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("id", subscription.id);
      jsonObject.put("checksum", subscription.checksum);
      jsonObject.put("isEnabled", subscription.isEnabled);
      jsonObject.put("filtersCount", subscription.filtersCount);
      jsonObject.put("name", subscription.name);
      jsonObject.put("remark", subscription.remark);
      jsonObject.put("updateTime", subscription.updateTime);
      jsonObject.put("url", subscription.url);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return jsonObject;
  }
  
  public static String toJsonStr(FilterSubscription subscription)
  {
    return toJson(subscription).toString();
  }
  
  public String getId()
  {
    return this.id;
  }
  
  public String getRandomName()
  {
    // Builds an id from the url: "filter_" followed by the first 10 characters of
    // Clock2.sha1Hex(url).
    return StringFormatter.newBuilder("filter_").append(Clock2.sha1Hex(this.url).substring(0, 10)).toString();
  }
  
  public String getRemark(Context context)
  {
    int resId = this.remarkResId;
    if (resId != 0) {
      return context.getString(resId);
    }
    return this.remark;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public boolean hasDownloaded()
  {
    // Both a recorded update time and at least one filter are needed. A download that produced
    // zero filters counts as not downloaded.
    return (this.updateTime > 0L) && (this.filtersCount > 0);
  }
  
  public boolean isRunning()
  {
    return n_2.K(this.downloadState);
  }
  
  public boolean needUpdate()
  {
    boolean needed = true;
    // Disabled or running subscriptions never need an update, however old they are.
    if (!this.isEnabled)
    {
      needed = false;
      return needed;
    }
    if (isRunning())
    {
      needed = false;
      return needed;
    }
    // updateTime() stores epoch milliseconds, so duration (seconds) is scaled to them: a list
    // stays fresh for one week after its update. A list never downloaded always needs an update
    // unless disabled or running.
    long freshUntil = this.updateTime + this.duration * 1000L;
    ZoneId zoneId = DateFormats.systemZone;
    // Example: updated at T ms, the list stays fresh until T + 604800000 ms, after which
    // needUpdate returns true.
    if ((freshUntil >= System.currentTimeMillis()) && (hasDownloaded()))
    {
      needed = false;
      return needed;
    }
    return needed;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public void updateTime()
  {
    ZoneId zoneId = DateFormats.systemZone;
    // Records the current epoch milliseconds, the base to which needUpdate adds the one-week
    // window.
    this.updateTime = System.currentTimeMillis();
  }
}
