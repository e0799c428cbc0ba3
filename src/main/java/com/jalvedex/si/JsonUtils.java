package com.jalvedex.si;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reading that returns defaults instead of throwing, and the social server's URLs. Relative
 * names such as "json_uploadpic" resolve against the base URL, a setting of this class.
 */
public class JsonUtils {
  private static URL baseURL;

  public static void setBaseURL(URL url) {
    baseURL = url;
  }

  /** Resolves a relative name against the social server's base URL; null when it cannot. */
  public static URL createURL(String url) {
    return createURL(url, baseURL);
  }

  public static URL createURL(String url, URL base) {
    if (url == null) return null;
    try {
      return base == null ? new URL(url) : new URL(base, url);
    } catch (Exception e) {
      Logger.w("Failed to create url %s: %s", url, e);
      return null;
    }
  }

  /** Escapes a string for a single- or double-quoted JavaScript literal. */
  public static String escapeJS(String s) {
    if (s == null) return "";
    StringBuilder builder = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"') builder.append('\\').append(c);
      else if (c < 0x20 || c == 0x2028 || c == 0x2029) builder.append(String.format("\\u%04x", (int) c));
      else builder.append(c);
    }
    return builder.toString();
  }

  public static String getJsonString(JSONObject json, String name) {
    return json == null || json.isNull(name) ? null : json.optString(name, null);
  }

  public static String getJsonString(JSONArray json, int index) {
    return json == null || json.isNull(index) ? null : json.optString(index, null);
  }

  public static int getJsonInt(JSONObject json, String name) {
    return json == null ? 0 : json.optInt(name);
  }

  public static int getJsonInt(JSONArray json, int index) {
    return json == null ? 0 : json.optInt(index);
  }

  public static JSONArray getJsonArray(JSONObject json, String name) {
    return json == null ? null : json.optJSONArray(name);
  }

  /** Never null: text that is not a JSON object gives an empty object. */
  public static JSONObject parseJsonObject(String s) {
    try {
      if (s != null) return new JSONObject(s);
    } catch (Exception e) {
      Logger.w("Failed to parse json: %s", e);
    }
    return new JSONObject();
  }
}
