/*
 * Keeps the install-referrer string from a referral broadcast in private preferences and parses it
 * into key/value pairs for static lookups. Each getter first calls loadReferrer, which reads and
 * parses preferences only while the cached referrer is null. onReceive writes the new value and
 * nulls the cache, so the next getter reparses it.
 */
package com.jalvedex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvedex.si.Logger;
import com.jalvedex.si.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static referral cache of the install referrer that onReceive stores. It is loaded once per
 * process, and again after a referral broadcast, and shared by every caller and every instance.
 */
public class PPYReferralReceiver extends BroadcastReceiver {
  private static String referrer = null;
  private static HashMap<String, String> referrals = new HashMap<String, String>();

  public static JSONObject getReferralJSON(Context context) {
    loadReferrer(context);
    JSONObject json = new JSONObject();
    try {
      for (String key : referrals.keySet()) json.put(key, referrals.get(key));
    } catch (JSONException e) {
      Logger.w(e, "Failed to convert to json");
    }
    return json;
  }

  public static Map<String, String> getReferrals(Context context) {
    loadReferrer(context);
    // Returns the live static map; a reload replaces it with a new map rather than changing this
    // one.
    return referrals;
  }

  public static String getReferrer(Context context) {
    loadReferrer(context);
    return referrer;
  }

  public static String getReferrerValue(Context context, String key, String defVal) {
    loadReferrer(context);
    String val = referrals.get(key);
    return val != null ? referrals.get(key) : defVal;
  }

  private static void loadReferrer(Context context) {
    if (referrer == null) {
      // A missing preference yields "", which is non-null, so an absent referrer is not reread on
      // every call.
      referrer = prefs(context).getString("referrer", "");
      referrals = parseReferrer(referrer);
    }
  }

  private static HashMap<String, String> parseReferrer(String referrer) {
    HashMap<String, String> referrals = new HashMap<String, String>();
    try {
      if (!StringUtils.isEmpty(referrer)) {
        // Example: "src=ad&cmp=x=1&junk" gives src→"ad" and cmp→"x=1". The split is at the first
        // '=', parts without '=' are dropped, and a repeated key keeps its last value.
        String[] parts = referrer.split("&");
        for (String part : parts) {
          int eq = part.indexOf('=');
          if (eq != -1) referrals.put(part.substring(0, eq), part.substring(eq + 1));
        }
      }
    } catch (Exception e) {
      Logger.w(e, "Failed to parse referrer");
    }
    return referrals;
  }

  public static void sendReferrerReport(Context context) {
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("ppy_referral", Context.MODE_PRIVATE);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // commit writes synchronously before the cache is cleared, so the next getter reads the new
    // value.
    prefs(context).edit().putString("referrer", intent.getStringExtra("referrer")).commit();
    referrer = null;
  }
}
