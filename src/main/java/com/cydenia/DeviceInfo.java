/*
 * Collects device, network, telephony, battery, memory, CPU and installed-app facts and returns
 * most of them as JSON. The first getInstance(Context) call creates the single instance. It also
 * registers a connectivity receiver that pushes network-type changes to WebPluginManager as
 * "networkStateChanged". Many getters keep their first non-empty answer in a field, and
 * getDeviceInfo gathers them into one object. Static helpers read /proc files and TrafficStats and
 * use no instance state.
 */
package com.cydenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.AppHelper;
import com.cydenia.util.DeviceIdGenerator;
import com.cydenia.util.IoUtils;

public final class DeviceInfo {
	/**
	 * Set by the first getInstance(Context) call; until then getInstance() returns null.
	 */
	private static DeviceInfo instance;

	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private Context appContext;

	private String deviceType;
	private String operators;
	private String systemVersion;
	private String productName;
	private String channel;
	private String macAddress;
	private String serialNumber;
	private String androidId;
	private String imei;
	private String simSerialNumber;
	private String networkType;
	private String deviceId;
	private String odinId;
	private String phoneNumber;
	/**
	 * -1 means not yet looked up; getStatusBarHeight stores 0 on failure, and 0 is retried too.
	 */
	private int statusBarHeight = -1;

	/**
	 * Reused across getBatteryInfo calls, so a call that gets no battery intent returns the values
	 * from the previous call.
	 */
	private JSONObject batteryInfo = new JSONObject();
	private IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	private PackageManager packageManager;

	/**
	 * Registered in the constructor on the application context, so it lives as long as the process
	 * rather than an activity.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String type = describeNetwork(connectivityManager.getActiveNetworkInfo());
			// Compares with the cached networkType so JavaScript is notified only on a real
			// change, e.g. "wifi" to "4g", not on every broadcast.
			if (!type.equals(networkType)) {
				networkType = type;
				WebPluginManager.getInstance().notifyJs("networkStateChanged", networkType);
			}
		}
	};

	/**
	 * Receivers and system services use the application context so the singleton does not hold on
	 * to the caller's activity.
	 */
	private DeviceInfo(Context context) {
		appContext = context.getApplicationContext();
		packageManager = context.getPackageManager();
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	/**
	 * Returns {"LAC":0,"CID":0} when the cell location is neither GSM nor CDMA, including null.
	 */
	public final JSONObject getCellInfo() {
		int cid = 0;
		int lac = 0;
		TelephonyManager telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = telephonyManager.getCellLocation();
		if (location instanceof GsmCellLocation) {
			GsmCellLocation loc = (GsmCellLocation) location;
			cid = loc.getCid();
			lac = loc.getLac();
		} else {
			// For CDMA the base station id is stored as CID and the network id as LAC, so both
			// radio types share one key set.
			if (location instanceof CdmaCellLocation) {
				CdmaCellLocation loc = (CdmaCellLocation) location;
				cid = loc.getBaseStationId();
				lac = loc.getNetworkId();
			}
		}
		JSONObject cellInfo = new JSONObject();
		try {
			cellInfo.put("LAC", lac);
			cellInfo.put("CID", cid);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return cellInfo;
	}

	/**
	 * Keeps input order; each element is read as a string, so a non-string element is converted by
	 * JSONArray.getString or throws.
	 */
	public final JSONArray mapStrings(JSONArray texts) throws JSONException {
		JSONArray mappedTexts = new JSONArray();
		for (int i = 0; i < texts.length(); i++) {
			String text = texts.getString(i);
			Object mappedText = AppHelper.mapString(appContext, text);
			mappedTexts.put(mappedText);
		}
		return mappedTexts;
	}

	/**
	 * Returns the first IPv4 address of the first interface whose name contains "wlan", or null if
	 * there is none.
	 */
	public static String getLocalIp() throws SocketException {
		String ip = null;
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			// Interfaces such as rmnet or lo are skipped, so a mobile-only device yields null.
			if (!nif.getName().contains("wlan")) continue;

			for (InetAddress address : Collections.list(nif.getInetAddresses())) {
				ip = address.getHostAddress().toUpperCase();
				if (InetAddressUtils.isIPv4Address(ip)) {
					return ip;
				}
			}
		}
		return null;
	}

	/**
	 * getLocalIp's SocketException reaches the caller, so one interface failure loses the whole
	 * object.
	 */
	public final JSONObject getDeviceInfo() throws JSONException, SocketException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, NoSuchFieldException {
		JSONObject devInfo = new JSONObject();
		devInfo.put("deviceName", getProductName());
		devInfo.put("systemVersion", getSystemVersion());

		// The ODIN id is generated lazily and kept once it is non-empty.
		if (TextUtils.isEmpty(odinId)) {
			odinId = DeviceIdGenerator.getOdinId(appContext);
		}

		devInfo.put("odinId", odinId);
		devInfo.put("deviceType", getDeviceType());
		devInfo.put("operators", getOperators());
		devInfo.put("mac", getMacAddress());
		devInfo.put("localIP", getLocalIp());
		devInfo.put("isJailbroken", isJailbroken());
		devInfo.put("IMEI", getImei());
		devInfo.put("androidId", getAndroidId());
		devInfo.put("simSerialNumber", getSimSerialNumber());
		devInfo.put("serialNumber", getSerialNumber());
		devInfo.put("phoneNumber", getPhoneNumber());
		devInfo.put("networkType", getNetworkType());
		devInfo.put("deviceId", getDeviceId());
		devInfo.put("deviceScale", getDeviceScale());
		devInfo.put("screenDisplay", getScreenDisplay());
		// Always an empty string.
		devInfo.put("openUDID", "");
		return devInfo;
	}

	/**
	 * An empty or null number is queried again on every call, because only a non-empty value is
	 * kept.
	 */
	public final String getPhoneNumber() {
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = telephonyManager.getLine1Number();
		}
		return phoneNumber;
	}

	/**
	 * Returns an empty array when the activity manager reports no processes.
	 */
	public final JSONArray getRunningProcesses() throws JSONException {
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appsProcesses = am.getRunningAppProcesses();
		JSONArray processesInfo = new JSONArray();
		if (null != appsProcesses && appsProcesses.size() > 0) {
			for (RunningAppProcessInfo info : appsProcesses) {
				JSONObject procInfo = new JSONObject();
				procInfo.put("process", info.processName);
				procInfo.put("pid", info.pid);
				// The directory's last-modified time is formatted as the start time, e.g.
				// "20240101093000"; if the directory is missing, startTime is set to null.
				File file = new File("proc/" + info.pid + "/");
				if (file.exists()) {
					procInfo.put("startTime", (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(file
							.lastModified())));
				} else {
					procInfo.put("startTime", null);
				}
				processesInfo.put(procInfo);
			}
		}
		return processesInfo;
	}

	/**
	 * Values are in kB as /proc/meminfo reports them, and the result is "used/total".
	 */
	public static JSONObject getMemoryInfo() throws IOException, JSONException {
		long memTotal = 0, memFree = 0, buffers = 0, cached = 0;
		JSONObject memInfo = new JSONObject();

		FileReader fr = new FileReader(new File("/proc/meminfo"));

		BufferedReader br = new BufferedReader(fr);
		String line;
		// Reads the four fields wherever they stand; other lines, such as MemAvailable, are skipped
		while ((line = br.readLine()) != null) {
			if (line.startsWith("MemTotal")) {
				String str = line.split("\\s+")[1];
				memTotal = Long.parseLong(str);
			} else if (line.startsWith("MemFree")) {
				String str = line.split("\\s+")[1];
				memFree = Long.parseLong(str);
			} else if (line.startsWith("Buffers")) {
				String str = line.split("\\s+")[1];
				buffers = Long.parseLong(str);
			} else if (line.startsWith("Cached")) {
				String str = line.split("\\s+")[1];
				cached = Long.parseLong(str);
			} else {
				continue;
			}
		}
		IoUtils.close(br);
		IoUtils.close(fr);
		// Example: MemTotal 2000000, MemFree 500000, Buffers 100000, Cached 400000 gives
		// "1000000/2000000".
		memInfo.put("memory", memTotal - (buffers + memFree + cached) + "/" + memTotal);
		return memInfo;
	}

	/**
	 * Blocks the calling thread for about one second between two /proc/stat samples.
	 */
	public final String getCpuUsage() throws IOException {
		long[] times1 = new long[2];
		readCpuStat(times1);
		try {
			// An interrupt shortens the wait but still takes the second sample.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			;
		}
		long[] times2 = new long[2];
		readCpuStat(times2);
		long total = times2[0] - times1[0];
		long idle = times2[1] - times1[1];
		// Example: total rises by 400 jiffies and idle by 300, giving (400-300)/400 = "0.25".
		return String.valueOf((float) (total - idle) / total);
	}

	// Adds the total jiffies of the "cpu" line to result[0] and its idle jiffies to result[1]
	private static void readCpuStat(long[] result) throws IOException {
		String line;

		File file = new File("/proc/stat");
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		while (true) {
			line = br.readLine();
			if (!TextUtils.isEmpty(line)) {
				String temp[] = line.split("\\s+");
				if ("cpu".equals(temp[0])) {
					// Adds up every field after "cpu"; the fourth value (index 4, idle) is also
					// added to result[1], so the arrays must start at zero.
					for (int i = 1; i < temp.length; i++) {
						result[0] += Long.parseLong(temp[i]);
						if (i == 4) {
							result[1] += Long.parseLong(temp[i]);
						}
					}
					break;
				}
			}
			// An empty line or end of file also stops the scan, leaving result unchanged if no
			// "cpu" line was found.
			if (TextUtils.isEmpty(line))
				break;
		}
		IoUtils.close(br);
		IoUtils.close(fr);
	}

	public final JSONObject getBatteryInfo() {
		// Registering a null receiver for the sticky battery broadcast returns its last intent
		// without keeping a registration.
		Intent batteryStatus = appContext.registerReceiver(null, batteryFilter);
		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra("level", 0);
			int isPluggedChargeState = batteryStatus.getIntExtra("plugged", -1);
			// Any positive "plugged" value (AC, USB, wireless) counts as charging; 0 or a missing
			// extra counts as not charging.
			boolean isPlugged = isPluggedChargeState <= 0 ? false : true;
			try {
				// Divides by 100, so level 57 is stored as 0.57.
				batteryInfo.put("percentage", level / 100.0);
				batteryInfo.put("chargeState", isPlugged);
			} catch (JSONException e) {
			}
		}
		return batteryInfo;
	}

	public final String getSimSerialNumber() {
		if (TextUtils.isEmpty(simSerialNumber)) {
			simSerialNumber = telephonyManager.getSimSerialNumber();

			// Stores the text "null" when there is no SIM serial, so the lookup is not repeated.
			simSerialNumber = null != simSerialNumber ? simSerialNumber : "null";
		}
		return simSerialNumber;
	}

	public final String getImei() {
		if (TextUtils.isEmpty(imei)) {
			imei = telephonyManager.getDeviceId();
			// Stores "" when there is no IMEI; since "" counts as empty, the lookup runs again on
			// the next call.
			imei = null != imei ? imei : "";
		}
		return imei;
	}

	/**
	 * Reports true if a file named su exists in any of the five system directories.
	 */
	public static boolean isJailbroken() {
		String[] rootPaths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
		boolean isRooted = false;
		File su;
		for (int i = 0; i < rootPaths.length; i++) {
			su = new File(rootPaths[i] + "su");
			if (su.exists()) {
				isRooted = true;
				break;
			}
		}
		return isRooted;
	}

	/**
	 * Starts from "na", which is kept unless the SIM is ready.
	 */
	public final String getOperators() {
		if (TextUtils.isEmpty(operators)) {
			operators = "na";
			// A CDMA phone with a ready SIM reports the network operator; any other phone with a
			// ready SIM reports the SIM operator.
			if ((this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) && (this.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY))
				operators = this.telephonyManager.getNetworkOperator();
			else if (this.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
				operators = this.telephonyManager.getSimOperator();
		}
		// When the telephony call returns null, callers get "" and the field stays null, so the
		// next call queries again.
		return null != operators ? operators : "";
	}

	public final String getDeviceType() {
		if (TextUtils.isEmpty(deviceType)) {
			deviceType = android.os.Build.MODEL;
		}
		return deviceType;
	}

	public final String getSystemVersion() {
		if (TextUtils.isEmpty(systemVersion)) {
			systemVersion = android.os.Build.VERSION.RELEASE;
		}
		return systemVersion;
	}

	public final String getProductName() {
		if (TextUtils.isEmpty(productName)) {
			productName = android.os.Build.PRODUCT;
		}
		return productName;
	}

	public final String getAndroidId() {
		if (TextUtils.isEmpty(androidId)) {
			androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	public final String getChannel() {
		if (TextUtils.isEmpty(channel)) {
			channel = "2";
		}
		return channel;
	}

	/**
	 * A null MAC becomes "", which is retried on the next call.
	 */
	public final String getMacAddress() {
		if (TextUtils.isEmpty(macAddress)) {
			WifiInfo wi = wifiManager.getConnectionInfo();
			macAddress = wi.getMacAddress();
			macAddress = null != macAddress ? macAddress : "";
		}
		return this.macAddress;
	}

	/**
	 * On SDK versions below GINGERBREAD the field is never set and null is returned.
	 */
	public final String getSerialNumber() {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (TextUtils.isEmpty(serialNumber))) {
			serialNumber = Build.SERIAL;
		}
		return serialNumber;
	}

	/**
	 * Filled on the first call and then kept up to date by connectivityReceiver.
	 */
	public final String getNetworkType() {
		if (TextUtils.isEmpty(networkType)) {
			NetworkInfo network = this.connectivityManager.getActiveNetworkInfo();
			networkType = describeNetwork(network);
		}
		return networkType;
	}

	/**
	 * Maps connectivity to "none", "wifi", "2g", "3g", "4g" or "unknown", comparing type and
	 * subtype names in lower case.
	 */
	private String describeNetwork(NetworkInfo network) {
		String networkType = "none";
		if (network == null) {
			networkType = "none";
		} else if (!network.isConnected()) {
			networkType = "none";
		} else if (network != null) {
			String typeName = network.getTypeName();
			// A connected type other than wifi or mobile, such as ethernet, gives "unknown".
			if (typeName.toLowerCase().equals("wifi")) {
				networkType = "wifi";
			} else if (typeName.toLowerCase().equals("mobile")) {
				String subtypeName = network.getSubtypeName();
				if ((subtypeName.toLowerCase().equals("gsm")) || (subtypeName.toLowerCase().equals("gprs"))
						|| (subtypeName.toLowerCase().equals("edge"))) {
					networkType = "2g";
				} else if ((subtypeName.toLowerCase().startsWith("cdma"))
						|| (subtypeName.toLowerCase().equals("umts"))
						|| (subtypeName.toLowerCase().equals("1xrtt"))
						|| (subtypeName.toLowerCase().equals("ehrpd"))
						|| (subtypeName.toLowerCase().equals("hsupa"))
						|| (subtypeName.toLowerCase().equals("hsdpa"))
						|| (subtypeName.toLowerCase().equals("hspa"))
						|| (subtypeName.toLowerCase().equals("hspa+"))) {
					networkType = "3g";
				} else if ((subtypeName.toLowerCase().equals("lte")) || (subtypeName.toLowerCase().equals("umb"))) {
					networkType = "4g";
				} else {
					networkType = "unknown";
				}

			} else {
				networkType = "unknown";
			}

		} else {
			networkType = "none";
		}

		return networkType;

	}

	/**
	 * The Android ID hash is the high 64 bits; the IMEI hash shifted left 32 and OR-ed with the
	 * SIM serial hash is the low 64 bits. The result is fixed for the life of the instance.
	 */
	public final String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = new UUID(getAndroidId().hashCode(), ((long) getImei().hashCode() << 32)
					| (getSimSerialNumber().hashCode())).toString();
		}
		return deviceId;
	}

	/**
	 * The shorter side comes first whatever the orientation, so a 1920x1080 landscape screen gives
	 * "1080x1920".
	 */
	public final String getScreenDisplay() {
		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
		String result = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels + "x" + metrics.widthPixels
				: metrics.widthPixels + "x" + metrics.heightPixels;
		return result;
	}

	public final float getDeviceScale() {
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * Any exception, including NameNotFoundException for an absent package, gives false.
	 */
	public final boolean isPackageInstalled(String packageName) {
		try {
			if (appContext.getPackageManager().getPackageInfo(packageName, 0) != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Only packages that AppHelper.isListedApp accepts are added, in the package manager's order.
	 */
	public final JSONArray getInstalledApps() {
		JSONArray packages = new JSONArray();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (AppHelper.isListedApp(packageInfo.applicationInfo)) {
				packages.put(packageInfo.packageName);
			}
		}
		return packages;
	}

	// Get the status bar height
	public final int getStatusBarHeight(Context context) {
		// A positive height is cached; 0 or -1 triggers a new lookup.
		if (statusBarHeight <= 0) {
			try {
				// Reads the resource id of the internal status_bar_height dimension by reflection
				// and turns it into pixels with the given context.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				statusBarHeight = 0;
			}
		}
		return statusBarHeight;
	}

	/**
	 * The context must be an Activity; the bar counts as visible when FLAG_FULLSCREEN is not set
	 * on its window.
	 */
	public static boolean isStatusBarVisible(Context context) {
		return (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}

	/**
	 * Returns an empty object when there is no connection info.
	 */
	public final JSONObject getWifiInfo() {
		JSONObject result = new JSONObject();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			try {
				String ssidString = wifiInfo.getSSID();
				StringBuilder ssid = new StringBuilder(ssidString);
				// Quotes around the SSID are removed, so "\"Home\"" becomes Home; an unquoted SSID
				// is kept as is.
				if (ssidString.startsWith("\"")) {
					ssid.deleteCharAt(0);
				}
				if (ssidString.endsWith("\"")) {
					ssid.deleteCharAt(ssid.length() - 1);
				}
				result.put("ssid", ssid.toString());
				result.put("bssid", wifiInfo.getBSSID());
				result.put("rssi", wifiInfo.getRssi());
			} catch (JSONException e) {
			}
		}
		return result;
	}

	public final List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	public static JSONObject getMobileTraffic() {
		JSONObject info = new JSONObject();
		try {
			// A negative value, meaning the count is unsupported, is reported as 0.
			info.put("in", TrafficStats.getMobileRxBytes() < 0 ? 0 : TrafficStats.getMobileRxBytes());
			info.put("out", TrafficStats.getMobileTxBytes() < 0 ? 0 : TrafficStats.getMobileTxBytes());
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Wi-Fi traffic is total bytes minus mobile bytes. A negative mobile count is treated as 0,
	 * and a negative difference is reported as 0.
	 */
	public static JSONObject getWifiTraffic() {
		JSONObject info = new JSONObject();
		try {
			long in = TrafficStats.getTotalRxBytes()
					- (TrafficStats.getMobileRxBytes() < 0 ? 0 : TrafficStats.getMobileRxBytes());
			info.put("in", in < 0 ? 0 : in);
			long out = TrafficStats.getTotalTxBytes()
					- (TrafficStats.getMobileTxBytes() < 0 ? 0 : TrafficStats.getMobileTxBytes());
			info.put("out", out < 0 ? 0 : out);
		} catch (Exception e) {
		}
		return info;
	}

}
