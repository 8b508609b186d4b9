/*
 * Serializable record of a user-defined image search engine, converted to and from org.json
 * objects under the keys id, name, remark, url, officialUrl and isEnabled. When no id is given,
 * the four-argument constructor derives one from the url and sets name to that id.
 */
package model;

import app.files.StringUtils;

import app.util2.Clock2;

import app.text.StringFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//自定义图片搜索引擎实例

public  final class ImageEngine implements Serializable {

    public String id;

    public String getId() {
        return id;
    }
    //根据url生成名字
    public  String getRandomName(){
        // url must already be set and non-null. The result is imgEngine_ followed by the first 10
        // characters of the string derived from url, so substring needs at least 10 characters.
        String formatDateStr = Clock2.sha1Hex(url);
        //imgEngine_ 加上前10个字符
        return StringFormatter.builder("imgEngine_").append(formatDateStr.substring(0, 10)).toString();
    }
    //自定义名字
    public String name;
    //请求地址
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String officialUrl;
    //备注
    public String remark="";
    //是否可以生效
    public boolean isEnabled=true;
    public ImageEngine(){}


    public ImageEngine(String id, String url) {
        this(id,url,"","");
    }


    public ImageEngine(String id, String url, String officialUrl, String remark) {
        // The url is trimmed before the id is derived, so urls that differ only by surrounding
        // spaces get the same generated name. A null url throws here.
        this.url=url.trim();
        this.officialUrl = officialUrl;
        // An empty or missing id is replaced only after url is assigned, since getRandomName reads
        // url.
        if (StringUtils.isEmpty(id)){
            id=getRandomName();
        }
        this.id=id;
        this.name=id;
        this.remark = remark;
    }

    public static  ImageEngine fromJson(JSONObject jsonObject){
        if (null==jsonObject){
            return null;
        }

        ImageEngine imageEngine = new ImageEngine();
        // optString yields an empty string for a missing key, so absent fields come back empty
        // rather than null.
        imageEngine.id=jsonObject.optString("id");
        imageEngine.name=jsonObject.optString("name");
        imageEngine.remark=jsonObject.optString("remark");
        imageEngine.url=jsonObject.optString("url");
        imageEngine.officialUrl=jsonObject.optString("officialUrl");


        // optBoolean defaults to false, so JSON without isEnabled yields a disabled engine even
        // though the field default is true.
        imageEngine.isEnabled=jsonObject.optBoolean("isEnabled");

        return imageEngine;
    }


    public static  ImageEngine fromJson(String jsonString){
        // Returns null for empty input or for text that does not parse as JSON.
        if (StringUtils.isEmpty(jsonString)){
            return null;
        }
        JSONObject jsonObject=null;
        try {
            jsonObject= new JSONObject(jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return fromJson(jsonObject);
    }
    public static JSONObject toJson(ImageEngine imageEngine) {
        // A null engine gives an empty JSONObject, which toJsonStr turns into an empty object
        // string.
        if (null==imageEngine){
            return new JSONObject();
        }

        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("id",imageEngine.id);
            jsonObject.put("isEnabled",imageEngine.isEnabled);
            jsonObject.put("name",imageEngine.name);
            jsonObject.put("remark",imageEngine.remark);
            jsonObject.put("url",imageEngine.url);
            jsonObject.put("officialUrl",imageEngine.officialUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public static String toJsonStr(ImageEngine imageEngine){
        JSONObject jsonObject=toJson(imageEngine);
        return jsonObject.toString();
    }

}
