/*
 * Keeps process-wide details about the host app in static fields, filled once by initJallaTixInfo
 * from the package manager and the manifest metadata, and read by other classes such as the APK
 * service, which takes sAppContext from here.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

final class JallaTixAppInfo{
	
	public static String publisherID = "";
	
	public static String sAppKey = "";
	public static String sChannel = "";
	public static String sAppVersion = "";//当前应用的版本号
	public static String sAppName = "";//当前应用的名称
	public static String sPackageName = "";
	
	
	public static Context sAppContext = null;//获取全局Context sAppContext
	
	public static String packageCacheDir = null;//PackageCacheDir
	public static String packageDataDir = null;//PackageDataDir

	
	public static long activeTime = 0;
	
    private static boolean isInited = false;
	public static final void initJallaTixInfo(Context context){
		// isInited is set before the lookups, so a failed lookup is not retried, and later calls
		// change nothing even when given another context.
		if(!isInited){
			isInited = true;
			// Keeping the application context rather than the caller's means the static field does
			// not hold on to an Activity.
			sAppContext = context.getApplicationContext();
			PackageManager pm = context.getPackageManager();
			try {
				sPackageName = context.getPackageName();
				ApplicationInfo ai = pm.getApplicationInfo( sPackageName, PackageManager.GET_META_DATA);  
				Bundle bundle = ai.metaData;
	
				PackageInfo info = pm.getPackageInfo(sPackageName, 0);
				sAppName = ai.loadLabel(pm).toString();
				sAppVersion = String.valueOf(info.versionCode);
				// The channel comes from the "Jallatix_channel" meta-data; a missing bundle, a
				// missing key or an empty value falls back to "jallaTixSDK".
				sChannel = bundle == null ? null : bundle.getString("Jallatix_channel");
				if (TextUtils.isEmpty(sChannel)) {
					sChannel = "jallaTixSDK";
				}
			}catch(PackageManager.NameNotFoundException e){
			}catch (Exception e) {
			}
		}
	}
}
