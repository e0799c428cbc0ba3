/*
 * Loads an ad configuration as JSON, from the server when the refresh checks allow and otherwise
 * from a per-key SharedPreferences cache. It turns that JSON into a style object and a list of
 * weighted ad rations. getInternetConfig restores the last fetch time, may call ConfigFromServer,
 * then passes the text to parseConfigurationOnOrOff, which picks a region sub-object and runs
 * parseConfig. parseConfig sets the fill flag on AdInstlManager before parseRations reads it, and
 * parseRations builds rationList and sortedRationList as one shared list object. Callers then draw
 * with getRation or walk the sorted list with getRollover and getRollover_pri, and resetRollover
 * repositions the fill ration and restarts that walk.
 */
package com.galribex.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galribex.AdViewTargeting;
import com.galribex.common.AdLog;
import com.galribex.util.codec.Codec;
import com.galribex.common.model.AdExtraStyle;
import com.galribex.common.model.AdRation;
import com.galribex.screen.interstitial.AdInstlManager;
import com.kuaiyou.util.KyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInstlConfigManager {
	/**
	 * In seconds: 1200 s, or 20 minutes, is the age at which AdViewManager.needUpdateConfig treats
	 * the config as stale, and getConfigExpiereTimeout hands the same number to the scheduler as
	 * the delay between periodic fetches.
	 */
	public static final int CONFIGEXPIRETIMEOUT = 1200;
	/**
	 * This value is also in seconds. mayFetchConfigFromServer multiplies it by 1000, so 300 allows at
	 * most one server fetch per 5 minutes, unless the update mode is EVERYTIME.
	 */
	public static final int CONFIG_SERVER_LIMIT_MSTIME = 300;
	
	/**
	 * Static, so the version from the last parsed config is shared by every instance; a config
	 * without a version key resets it to 0.
	 */
	public static int configVer = 0;

	/**
	 * Static and overwritten by each constructor, so the newest instance sets the simulator flag
	 * that every instance puts into its config URL.
	 */
	public static int mSimulator = 0;
	public static boolean bGetConfig = false;

	/**
	 * Context held softly; getInternetConfig returns early without parsing when it has been
	 * cleared.
	 */
	private SoftReference contextReference;

	/**
	 * Set once in the constructor; it picks the region word in the URL and the china_cfg or
	 * foreign_cfg sub-object in parseConfigurationOnOrOff.
	 */
	public boolean bLocationForeign = false;
	public String mLocation = "";
	public int width, height;

	/**
	 * Null until the first parseRations; getRation, resetRollover and setTestRationsList need it
	 * set. It is the same list object as sortedRationList, so a change through one shows in the
	 * other.
	 */
	private List rationList;
	private List sortedRationList;
	private Iterator rolloverIterator;
	/**
	 * The ration getRation last returned; getRollover_pri skips it by reference, not by equality.
	 */
	private AdRation picked;
	public String keyAdView;
	public String mDeviceid = "";
	/**
	 * Sum of ration weights from the last parse; getRation scales its random draw by it, and
	 * getExtra reports no config while it is zero or less.
	 */
	private double totalWeight = 0;
	private AdExtraStyle extra;

	/**
	 * Reads device ID, screen size, simulator flag and region from the context once, so later
	 * changes to them are not seen by this instance.
	 */
	public AdInstlConfigManager(SoftReference contextReference, String keyAdView) {
		Log.i("Android", "Creating get ConfigClass ...");
		this.contextReference = contextReference;
		this.keyAdView = keyAdView;
		mDeviceid = AdLog.getDeviceID(contextReference.get());

		width = AdLog.getScreenWidth(contextReference.get());
		height = AdLog.getScreenHeight(contextReference.get());

		mSimulator = AdLog.getSimulatorFlag(contextReference.get());
		bLocationForeign = AdLog.isLocationForeign(contextReference.get());

		if (!bLocationForeign)
			mLocation = "china";
		else
			mLocation = "foreign";
	}

	/**
	 * Rejoins the body line by line with a newline after each, so a one-line body "x" comes back
	 * as "x\n"; a read error yields null, which ConfigFromServer treats as no body.
	 */
	private static String readStream(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			return null;
		}

		return sb.toString();
	}

	/**
	 * A JSONException stops the loop but keeps the rations already read, and those are still
	 * sorted and installed. Missing fields in an entry fall back to the optString and optInt
	 * defaults.
	 */
	private synchronized void parseRations(JSONArray jsonRationArray, int instlType) {
		JSONObject jsonRation;
		List newRationList = new ArrayList();
		double tempTotalWeight = 0.0;
		try {
			for (int i = 0; i < jsonRationArray.length(); i++) {
				jsonRation = jsonRationArray.getJSONObject(i);
				if (jsonRation == null)
					continue;

				AdRation ration = new AdRation();

				ration.networkId = jsonRation.optString("nid");
				ration.type = jsonRation.optInt("type");
				ration.name = jsonRation.optString("nname");
				ration.weight = jsonRation.optInt("weight");
				ration.priority = jsonRation.optInt("priority");
				ration.key = jsonRation.optString("key");
				ration.key2 = jsonRation.optString("key2");
				ration.key3 = jsonRation.optString("key3");
				ration.logo = jsonRation.optString("logo");
				ration.adType = instlType;
				newRationList.add(ration);
				// Example: weights 30 and 70 give a total of 100, the range getRation draws from.
				tempTotalWeight += ration.weight;
			}
		} catch (JSONException e) {
		}
		// Order comes from AdRation's own comparison; getRollover, getRollover_pri and
		// resetRollover all follow this order.
		Collections.sort(newRationList);
		rationList = newRationList;
		// With fill on, an empty config gets the fill ration alone and a total of 100, so getExtra
		// does not report failure. Otherwise the fill ration goes just before the last entry, e.g.
		// [A, B, C] becomes [A, B, fill, C], and the total stays the sum of the parsed weights.
		if(AdInstlManager.isadFill){
			if (rationList.isEmpty()) {
				rationList.add(0, getAdFill(instlType));
				tempTotalWeight = 100;
			} else {
				rationList.add(newRationList.size() - 1, getAdFill(instlType));
			}
		}
		// Same object as rationList, so resetRollover edits the live list rather than a copy.
		sortedRationList = newRationList;
		// A fresh iterator restarts the rollover walk at the first entry of the new list.
		rolloverIterator = rationList.iterator();

		totalWeight = tempTotalWeight;

	}

	/**
	 * A missing background_color_rgb or text_color_rgb makes optJSONObject return null and the
	 * next optInt throw; parseConfig catches that, so extra keeps its previous value.
	 */
	private synchronized void parseExtra(JSONObject jsonExtra) {
		AdExtraStyle myextra = new AdExtraStyle();
		myextra.cycleTime = jsonExtra.optInt("cycle_time");
		jsonExtra.optInt("loacation_on");
		jsonExtra.optInt("transition");

		myextra.reportUrl = jsonExtra.optString("report");
		myextra.reportUrl = myextra.reportUrl.replace("http://test2012.adview.cn","http://test2014.adview.cn:8088");
		// The report URL reaches AdLog before the style is installed, so it changes even if a
		// later step here throws.
		AdLog.setReportUrl(myextra.reportUrl);
		JSONObject jsonColor = jsonExtra.optJSONObject("background_color_rgb");
		myextra.backgroundRed = jsonColor.optInt("red");
		myextra.backgroundGreen = jsonColor.optInt("green");
		myextra.backgroundBlue = jsonColor.optInt("blue");
		jsonColor.optInt("alpha");
		jsonColor = jsonExtra.optJSONObject("text_color_rgb");
		myextra.textRed = jsonColor.optInt("red");
		myextra.textGreen = jsonColor.optInt("green");
		myextra.textBlue = jsonColor.optInt("blue");
		jsonColor.optInt("alpha");

		// Assigned last, so a partly read style never becomes visible through getExtra.
		extra = myextra;
	}

	/**
	 * Step order matters. The fill flag is set first because parseRations reads it, and any
	 * exception stops the remaining steps and is swallowed. A bad extra block therefore leaves the
	 * previous rations and fill rate in place, while the version and fill flag are already
	 * updated.
	 */
	private void parseConfig(JSONObject jsonObject, int adType) {
		try {
			configVer = jsonObject.optInt("version", 0);

			// Fill is on when adFill is present and its string form is anything other than "0"; an
			// absent key or "0" turns it off.
			if (jsonObject.has("adFill")
					&& !jsonObject.getString("adFill").equals("0")) {
				AdInstlManager.isadFill=true;
			}else {
				AdInstlManager.isadFill=false;
			}
			parseExtra(jsonObject.getJSONObject("extra"));
			parseRations(jsonObject.getJSONArray("rations"), adType);

			if (jsonObject.has("afp")) {
				// The decoded afp value is divided by 100 into a fraction, e.g. 30 gives a rate of
				// 0.3, which resetRollover compares against its random draw.
				AdLog.adFillRate = Double.parseDouble(Codec.decode(jsonObject.getString("afp"))) / 100;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts any text that parses as a JSON object holding both an extra key and a rations key;
	 * their contents are not checked here. Parse errors are logged only in TEST run mode.
	 */
	private static boolean isValidConfig(String config) {
		final AdViewTargeting.RunMode rm = AdViewTargeting.getRunMode();
		boolean isFormatSane = false;

		boolean isTest = (rm == AdViewTargeting.RunMode.TEST);

		String exceptionDesc = null;

		try {
			JSONObject jsonObject = new JSONObject(config);
			if (jsonObject.has("extra") && jsonObject.has("rations")) {
				isFormatSane = true;
			}

		} catch (JSONException e) {
			if (isTest)
				exceptionDesc = e.toString();
		} catch (NullPointerException e) {
			if (isTest)
				exceptionDesc = e.toString();
		}

		if (exceptionDesc != null)
			AdLog.logInfo(exceptionDesc);

		return isFormatSane;
	}

	/**
	 * Returns null when the throttle blocks the fetch or no body is read. Otherwise it returns the
	 * body, even one that fails validation. The cache and timestamps change only for a valid 200
	 * response. nType 0 uses the AdInstl prefs file, 2 (banner) AdBanner and any other value
	 * AdSpread.
	 */
	public String ConfigFromServer(int nType) {
		String jsonConfig = null;
		SharedPreferences prefs;
		// The throttle runs before anything else, so a refused call touches neither the network
		// nor the cache.
		if (!mayFetchConfigFromServer()) {
			return null;
		}
		if (nType == 0) {
			prefs = ((Context) contextReference.get())
					.getSharedPreferences(keyAdView + "AdInstl",
							Context.MODE_PRIVATE);
		} else if (nType == 2) {
			prefs = ((Context) contextReference.get())
					.getSharedPreferences(keyAdView + "AdBanner",
							Context.MODE_PRIVATE);
		} else {
			prefs = ((Context) contextReference.get())
					.getSharedPreferences(keyAdView + "AdSpread",
							Context.MODE_PRIVATE);
		}

		// Connecting gives up after 3 s and reading after 5 s without data; a timeout arrives as
		// an IOException, which is logged and leaves the cache unchanged.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		String url = null;
		// The URL template follows the same nType mapping as the prefs file; each template
		// receives the key, SDK version, simulator flag, region and SDK version again.
		if (nType == 0) {
			url = String.format(AdLog.instlConfigUrlFormat, keyAdView,
					KyLog.sdkVersion, mSimulator, mLocation, KyLog.sdkVersion);
		} else if (nType == 2) {
			url = String.format(AdLog.bannerConfigUrlFormat, keyAdView,
					KyLog.sdkVersion, mSimulator, mLocation, KyLog.sdkVersion);
		} else {

			url = String.format(AdLog.spreadConfigUrlFormat, keyAdView,
					KyLog.sdkVersion, mSimulator, mLocation, KyLog.sdkVersion);
		}
		HttpGet httpGet = new HttpGet(url);

		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					jsonConfig = readStream(instream);
					instream.close();
					if (jsonConfig != null && jsonConfig.length() > 0
							&& isValidConfig(jsonConfig)) {
						SharedPreferences.Editor editor = prefs.edit();
						// Both branches write the same keys, so only the prefs file chosen above
						// keeps the ad kinds apart.
						if (nType == 1) {
							editor.putString("AdInstlconfig", jsonConfig);
							editor.putLong("AdInstltimestamp", System.currentTimeMillis());
						} else {
							editor.putString("AdInstlconfig", jsonConfig);
							editor.putLong("AdInstltimestamp", System.currentTimeMillis());
						}
						// The fetch time also goes into AdInstlManager.mLastConfigTime, so the
						// throttle counts from this fetch.
						AdInstlManager.mLastConfigTime = System.currentTimeMillis();
						bGetConfig = true;

						editor.commit();
					}
				}
			}

		} catch (ClientProtocolException e) {
			AdLog.logInfo(e.toString());
		} catch (IOException e) {
			AdLog.logInfo(e.toString());
		}

		// The connection manager is shut down after every call and a new client is built on the
		// next call.
		httpClient.getConnectionManager().shutdown();
		return jsonConfig;
	}

	/**
	 * Example: with the last fetch 200 s ago, 200000 ms is not above 300000 ms, so the fetch is
	 * refused; at 301 s it is allowed. A timestamp still at 0 lets the fetch through.
	 */
	public boolean mayFetchConfigFromServer() {
		AdViewTargeting.UpdateMode updateMode = AdViewTargeting.getUpdateMode();
		if (updateMode == AdViewTargeting.UpdateMode.EVERYTIME)
			return true;
		else if (System.currentTimeMillis() - AdInstlManager.mLastConfigTime > AdInstlConfigManager.CONFIG_SERVER_LIMIT_MSTIME * 1000)
			return true;
		return false;
	}

	/**
	 * Builds a new fill ration marked by type 997 on each call; resetRollover finds fill entries
	 * by that type, not by reference.
	 */
	public synchronized AdRation getAdFill(final int adType) {
		AdRation ret;
		ret = new AdRation();
		ret.type = 997;
		ret.adType = adType;

		return ret;
	}

	public int getConfigExpiereTimeout() {
		return AdInstlConfigManager.CONFIGEXPIRETIMEOUT;
	}

	/**
	 * Null tells RequestAdTask the config is missing or unusable, and it then reports
	 * GET_CONFIG_FAILED; a config whose weights sum to zero counts as unusable.
	 */
	public synchronized AdExtraStyle getExtra() {
		return (totalWeight <= 0) ? null : extra;
	}

	/**
	 * nType 1 selects the AdSpread prefs, 2 AdBanner and any other value AdInstl. The stored
	 * timestamp is loaded before the update check so staleness is judged from the last saved
	 * fetch. The cached text is used whenever the server gives nothing, including when the
	 * throttle refuses.
	 */
	public void getInternetConfig(int nType) {
		String data = null;
		Context context = ((Context) contextReference.get());
		if (context == null) {
			return;
		}
	
		SharedPreferences prefs;
		if (nType == 1) {
			prefs = context.getSharedPreferences(keyAdView + "AdSpread", Context.MODE_PRIVATE);
			AdInstlManager.mLastConfigTime = prefs.getLong("AdInstltimestamp", 0);
		} else if (nType == 2) {
			prefs = context.getSharedPreferences(keyAdView + "AdBanner", Context.MODE_PRIVATE);
			AdInstlManager.mLastConfigTime = prefs.getLong("AdInstltimestamp", 0);
		} else {
			prefs = context.getSharedPreferences(keyAdView + "AdInstl", Context.MODE_PRIVATE);
			AdInstlManager.mLastConfigTime = prefs.getLong("AdInstltimestamp", 0);
		}
		if (AdInstlManager.needUpdateConfig())
			data = ConfigFromServer(nType);

		if (data == null) {
			data = prefs.getString("AdInstlconfig", null);
		}

		AdLog.logInfo(data);

		if (data != null) {
			parseConfigurationOnOrOff(data, nType);
		}
	}

	/**
	 * Draws r in [0, totalWeight) and walks the cumulative weights until one reaches r. Example:
	 * weights 30 and 70 with r = 45 give sums 30 then 100, so the second ration wins. With a total
	 * of 0, r is 0 and the first ration is taken. If no sum reaches r the last ration is returned,
	 * and an empty list gives null.
	 */
	public synchronized AdRation getRation() {
		AdRation ration = null;
		double r;
		double s;
		r = new Random().nextDouble() * totalWeight;
		s = 0;
		Iterator it = rationList.iterator();
		while (it.hasNext()) {
			ration = (AdRation) it.next();
			s += ration.weight;
			if (s >= r)
				break;
		}
		picked = ration;
		return ration;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getRationList() {
		return rationList;
	}

	/**
	 * Walks the sorted list once; after its end each call falls back to a weighted pick, so it
	 * keeps returning rations while any exist. Null before any parse.
	 */
	public synchronized AdRation getRollover() {
		if (rolloverIterator == null) {
			return null;
		}
		if (rolloverIterator.hasNext()) {
			return (AdRation) rolloverIterator.next();
		} else {
			return getRation();
		}
	}

	/**
	 * After a failure: the next ration in priority order, passing over the one the weighted pick gave.
	 * Null once none is left.
	 */
	public synchronized AdRation getRollover_pri() {
		while (rolloverIterator != null && rolloverIterator.hasNext()) {
			AdRation ration = (AdRation) rolloverIterator.next();
			if (ration != picked)
				return ration;
		}
		return null;
	}

	/**
	 * Uses the region sub-object when present and the whole object otherwise. Invalid JSON, or none, leaves
	 * all parsed state unchanged.
	 */
	public void parseConfigurationOnOrOff(String data, int adType) {
		JSONObject jsonObject;
		if (data == null)
			return;
		try {
			jsonObject = new JSONObject(data);

			JSONObject jsonSubConfig;
			if (!bLocationForeign) {
				jsonSubConfig = jsonObject.optJSONObject("china_cfg");
			} else {
				jsonSubConfig = jsonObject.optJSONObject("foreign_cfg");
			}
			if (jsonSubConfig == null) {
				parseConfig(jsonObject, adType);
			} else {
				parseConfig(jsonSubConfig, adType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs parsed rations and, with fill on, AdLog.adFillBase above zero for nextInt. Every
	 * type-997 entry is removed first, the index stepping back after each removal so the shifted
	 * entry is checked. Then d = nextInt(snum)/snum lies in [0, 1). If d exceeds adFillRate and
	 * other rations remain, fill goes before the last one; otherwise it goes to the front.
	 * Example: snum 100, rate 0.3: a draw of 45 gives 0.45, so fill sits before the last entry; a
	 * draw of 20 puts it first.
	 */
	public synchronized void resetRollover(final int adType) {
		if (AdInstlManager.isadFill) {
			int snum = AdLog.adFillBase;

			for (int i = 0; i < sortedRationList.size(); i++) {
				if (((AdRation) sortedRationList.get(i)).type == 997)
					sortedRationList.remove(i--);
			}
			if ((new Random().nextInt(snum) / (double) snum) > AdLog.adFillRate && !sortedRationList.isEmpty())
				sortedRationList.add(sortedRationList.size() - 1,
						getAdFill(adType));
			else
				sortedRationList.add(0, getAdFill(adType));
		}
		// The lists are one object, so this mainly restarts the walk with a new iterator instead
		// of reusing the old one after the edits above.
		rationList = sortedRationList;
		rolloverIterator = rationList.iterator();
	}

	/**
	 * Replaces the contents of the shared list, so sortedRationList changes too. totalWeight is
	 * kept, and getRation still returns the single test ration because it falls back to the last
	 * entry.
	 */
	public void setTestRationsList(AdRation testRation) {
		rationList.clear();
		rationList.add(testRation);
	}
}
