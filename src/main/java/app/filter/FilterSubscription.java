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

/**
 * A filter-list subscription. Only the fields written by toJson survive a round trip;
 * downloadState and remarkResId are not stored.
 */
public final class FilterSubscription
  implements Serializable
{
  public String checksum = "";
  
  /**
   * Refresh interval in seconds: 7 × 24 × 3600 = 604800, one week.
   */
  public final long duration = 604800L;
  
  public String downloadState = "";
  
  public int filtersCount;
  
  public String id;
  
  public boolean isEnabled = true;
  
  public String name;
  
  public String remark = "";
  
  public int remarkResId = 0;
  
  public long updateTime = 0L;
  
  public String url;
  
  public FilterSubscription() {}
  
  public FilterSubscription(String paramString1, String paramString2)
  {
    this(paramString1, paramString2, "");
  }
  
  public FilterSubscription(String id, String url, int remarkResId)
  {
    // url is set first because getRandomName builds the fallback id from it.
    this.url = url.trim();
    if (StringUtils.isEmpty(id)) {
      id = getRandomName();
    }
    this.id = id;
    this.name = id;
    this.remarkResId = remarkResId;
  }
  
  public FilterSubscription(String paramString1, String paramString2, String paramString3)
  {
    this.url = paramString2.trim();
    if (StringUtils.isEmpty(paramString1)) {
      paramString1 = getRandomName();
    }
    this.id = paramString1;
    this.name = paramString1;
    this.remark = paramString3;
  }
  
  /**
   * Returns null for empty or malformed text.
   */
  public static FilterSubscription fromJson(String paramString)
  {
    if (StringUtils.isEmpty(paramString)) {
      return null;
    }
    JSONObject localJSONObject;
    try
    {
      localJSONObject = new JSONObject(paramString);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return null;
    }
    return fromJson(localJSONObject);
  }
  
  public static FilterSubscription fromJson(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return null;
    }
    FilterSubscription localFilterSubscription = new FilterSubscription();
    // Fields are read in order. A missing or mistyped field stops reading, the remaining fields
    // keep their defaults, and the partly filled object is still returned.
    try
    {
      localFilterSubscription.id = paramJSONObject.getString("id");
      localFilterSubscription.name = paramJSONObject.getString("name");
      localFilterSubscription.remark = paramJSONObject.getString("remark");
      localFilterSubscription.url = paramJSONObject.getString("url");
      localFilterSubscription.isEnabled = paramJSONObject.getBoolean("isEnabled");
      localFilterSubscription.filtersCount = paramJSONObject.getInt("filtersCount");
      localFilterSubscription.updateTime = paramJSONObject.getLong("updateTime");
      localFilterSubscription.checksum = paramJSONObject.getString("checksum");
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localFilterSubscription;
  }
  
  public static JSONObject toJson(FilterSubscription paramFilterSubscription)
  {
    // A null subscription serializes as an empty object.
    if (paramFilterSubscription == null) {
      return new JSONObject();
    }
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("id", paramFilterSubscription.id);
      localJSONObject.put("checksum", paramFilterSubscription.checksum);
      localJSONObject.put("isEnabled", paramFilterSubscription.isEnabled);
      localJSONObject.put("filtersCount", paramFilterSubscription.filtersCount);
      localJSONObject.put("name", paramFilterSubscription.name);
      localJSONObject.put("remark", paramFilterSubscription.remark);
      localJSONObject.put("updateTime", paramFilterSubscription.updateTime);
      localJSONObject.put("url", paramFilterSubscription.url);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localJSONObject;
  }
  
  public static String toJsonStr(FilterSubscription paramFilterSubscription)
  {
    return toJson(paramFilterSubscription).toString();
  }
  
  public String getId()
  {
    return this.id;
  }
  
  public String getRandomName()
  {
    // Fallback id is "filter_" plus the first 10 characters of the encoded url. An encoding
    // shorter than 10 characters throws.
    return StringFormatter.newBuilder("filter_").append(Clock2.sha1Hex(this.url).substring(0, 10)).toString();
  }
  
  public String getRemark(Context paramContext)
  {
    // A non-zero resource id takes priority over the stored remark text.
    int i = this.remarkResId;
    if (i != 0) {
      return paramContext.getString(i);
    }
    return this.remark;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public boolean hasDownloaded()
  {
    // Counts as downloaded only with both a recorded update time and at least one filter.
    return (this.updateTime > 0L) && (this.filtersCount > 0);
  }
  
  public boolean isRunning()
  {
    return n_2.K(this.downloadState);
  }
  
  public boolean needUpdate()
  {
    boolean bool = true;
    if (!this.isEnabled)
    {
      bool = false;
      return bool;
    }
    if (isRunning())
    {
      bool = false;
      return bool;
    }
    // updateTime() stores epoch milliseconds, so duration (seconds) is scaled to them: a list
    // stays fresh for one week after its update. A list never downloaded always needs an update
    // unless disabled or running.
    long l1 = this.updateTime + this.duration * 1000L;
    ZoneId localZoneId = DateFormats.systemZone;
    if ((l1 >= System.currentTimeMillis()) && (hasDownloaded()))
    {
      bool = false;
      return bool;
    }
    return bool;
  }
  
  public void setUrl(String paramString)
  {
    this.url = paramString;
  }
  
  public void updateTime()
  {
    ZoneId localZoneId = DateFormats.systemZone;
    this.updateTime = System.currentTimeMillis();
  }
}
