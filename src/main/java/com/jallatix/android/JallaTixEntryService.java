/*
 * Checks a remote entry server for a newer downloadable core jar, downloads it when needed, and
 * stores the server's reply in SharedPreferences. update() builds the request body from saved
 * state and device data in getRequestData and posts it through TaskScheduler. Its response
 * callback then picks one path: download via HttpResTask into getJarPath(), save config, or report
 * no change. Outcomes reach the OnResultListener only through mHandler, so callbacks run on the
 * looper of the thread that created the singleton. setEntryUrl must be called before update(),
 * because sPostUrl has no default.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydenia.DeviceInfo;
import com.cydenia.TaskScheduler;
import com.cydenia.http.HttpPostTask;
import com.cydenia.http.HttpResTask;
import com.cydenia.http.HttpResponseListener;
import com.cydenia.http.HttpTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixEntryService {

	private static final String TAG = "JallaTixEntryService";

	/**
	 * Message codes sent to mHandler, each mapped to one OnResultListener callback in
	 * handleMessage.
	 */
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_NOCHANGE = 0;
	private static final int RESULT_FAIL = 2;
	
	/**
	 * Preference keys; most match the names of fields in the server reply, and saveReponseData and
	 * saveResponseInfo write them.
	 */
	private static final String PREF_URL = "upurl";
	private static final String PREF_MD5 = "md5";
	private static final String PREF_VERSION = "corever";
	private static final String PREF_SWITCH = "uswitch"; //0:关1:开
	private static final String PREF_DID = "did"; //0:代表没有
	private static final String PREF_V = "v"; //0.0.0:代表没有
	private static final String SID = "sid";
	
	/**
	 * File names under the app's private files directory; the constructor resolves their absolute
	 * paths once.
	 */
	private static final String JAR_NAME = "sdvsdk.jar";
	private static final String JAR_DEX_NAME = "sdvsdk.dex";
	private static final String JAR_NAME_TEMP = "sdvsdk.jar.tmp";
	
	/**
	 * Static, so every caller shares it; update() reads it on each call.
	 */
	static String sPostUrl;
	/**
	 * Reused across update() calls; each call puts the same two header entries again, replacing
	 * the old values.
	 */
	private JSONObject mHeader = new JSONObject();
	private String mJarPath;
	private String mJarDexPath;
	private String mJarTempPath;
	
	private SharedPreferences mSharedPreferences;
	private static JallaTixEntryService sInstance;
    
    private String mVersion;
    
    private String mUrl;
    private String mMD5;
    private String mSid;
    
    private boolean mIsSwitch;

    private OnResultListener mOnResultListener;

    
    /**
     * Receives the outcome of update(); it is only ever invoked from mHandler, never directly from
     * the network callbacks.
     */
    interface OnResultListener {
    	public void onSuccess();
    	public void onFail();
    	public void onNoChange();
    }
    
    void setOnResultListener(OnResultListener listener) {
    	mOnResultListener = listener;
    }
    
    /**
     * 接口回调，Handle只做这个用
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
    	// The listener is read when the message is handled, not when it is sent; if it is null
    	// then, the result is dropped. Unknown codes are ignored.
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		int what = msg.what;
    		
    		if (mOnResultListener != null) {
    			switch (what) {
    			case RESULT_SUCCESS :
    				mOnResultListener.onSuccess();
    				break;
    			case RESULT_FAIL :
    				mOnResultListener.onFail();
    				break;
    			case RESULT_NOCHANGE :
    				mOnResultListener.onNoChange();
    				break;
    			}
    		}
    	}
    };

    private void notifyResultSuccess() {
    	mHandler.sendEmptyMessage(RESULT_SUCCESS);
    }

    private void notifyResultNoChange() {
    	mHandler.sendEmptyMessage(RESULT_NOCHANGE);
    }
    
    private void notifyResultFail() {
    	mHandler.sendEmptyMessage(RESULT_FAIL);
    }

    /**
     * Private, so instances come only from getInstace; all callers share one preferences file
     * named after TAG and one set of jar paths.
     */
    private JallaTixEntryService(Context context) {
    	mSharedPreferences = context.getSharedPreferences(TAG, 0);
    	mJarPath = new File(context.getFilesDir(), JAR_NAME).getAbsolutePath();
    	mJarDexPath = new File(context.getFilesDir(), JAR_DEX_NAME).getAbsolutePath();
    	mJarTempPath = new File(context.getFilesDir(), JAR_NAME_TEMP).getAbsolutePath();

    	restoreConfig();
    }

    /**
     * Reloads the in-memory fields from preferences. A fresh install gets an empty md5, sid and
     * url, version "0" and the switch on. Called after every full save so the getters match what
     * is on disk.
     */
    private void restoreConfig() {
    	mMD5 = mSharedPreferences.getString(PREF_MD5, "");
    	mSid = mSharedPreferences.getString(SID, "");
    	mUrl = mSharedPreferences.getString(PREF_URL, "");
    	mVersion = mSharedPreferences.getString(PREF_VERSION, "0");
    	mIsSwitch = mSharedPreferences.getBoolean(PREF_SWITCH, true);
    }
    
    String getVersion() {
    	return mVersion;
    }
    
    String getUrl() {
    	return mUrl;
    }
    
    String getMD5() {
    	return mMD5;
    }
    
    String getSid() {
    	return mSid;
    }
    
    boolean isSwitch() {
    	return mIsSwitch;
    }
    
    String getJarPath() {
    	return mJarPath;
    }
    
    String getJarDexPath() {
    	return mJarDexPath;
    }
    
    private String getJarTempPath() {
    	return mJarTempPath;
    }
    
    /**
     * The address of the entry server, which update() asks for a newer core (no default).
     */
    public static void setEntryUrl(String url) {
    	sPostUrl = url;
    }

    /**
     * Creates the single instance on the first call; later calls ignore their context argument.
     */
    static synchronized JallaTixEntryService getInstace(Context context) {
    	if (sInstance == null) {
    		sInstance = new JallaTixEntryService(context);
    	}
    	
    	return sInstance;
    }
    
    /**
     * Builds the JSON body for update(). If a device id was saved earlier but the jar file is
     * gone, every saved preference is wiped and restoreConfig reloads the defaults. The request
     * then carries did "0" and v "0.0.0", as on a first run. A JSONException from put is
     * swallowed, and whatever was added before it is still sent.
     */
    private String getRequestData() {
    	
    	String did = "0", v = "0.0.0";
    	
    	File file = new File(getJarPath());
    	
    	did = mSharedPreferences.getString(PREF_DID, "0");
    	v = mSharedPreferences.getString(PREF_V, "0.0.0");

    	if (!did.equals("0") && !file.exists()) {
    		mSharedPreferences.edit().clear().commit();
    		restoreConfig();
    		did = "0";
    		v = "0.0.0";
    	}
    	
    	JSONObject requestData = new JSONObject();
    	try {

    		requestData.put("pv", 1);
    		requestData.put("did", did);
    		requestData.put("v", v);
    		requestData.put("service", "asau");
    		requestData.put("pid", JallaTixAppInfo.publisherID);
			requestData.put("pcn", JallaTixAppInfo.sChannel);
			requestData.put("pf", JallaTixEnviroment.SDK_PLATFORM);
    		requestData.put("mt", Build.MODEL);
    		requestData.put("sdk_ver", JallaTixEnviroment.SDK_Version);
    		requestData.put("os_ver", android.os.Build.VERSION.RELEASE);
    		requestData.put("uidt", 3);    
    		requestData.put("uid", DeviceInfo.getInstance().getDeviceId());       	
    		requestData.put("mid", DeviceInfo.getInstance().getImei());
    		requestData.put("midt", 8);
    		
    	} catch (JSONException e) {
    		
    	}
    	
    	return requestData.toString();
    	
    }

    /**
     * Stores the full reply: config fields come from the nested "data" object, while did, v and
     * sid come from the top level. A missing key throws before commit, so nothing is written. The
     * switch is saved as true only when uswitch is the integer 1, and the fields are reloaded
     * afterwards.
     */
    private void saveReponseData(final JSONObject responseData) throws JSONException {
    	
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		JSONObject data = responseData.getJSONObject("data");
		editor.putString(PREF_MD5, data.getString("md5"));
		editor.putBoolean(PREF_SWITCH, data.getInt("uswitch")==1);
		editor.putString(PREF_VERSION, data.getString("corever"));
		editor.putString(PREF_URL, data.getString("upurl"));
		editor.putString(PREF_DID, responseData.getString("did"));
		editor.putString(PREF_V, responseData.getString("v"));
		editor.putString(SID, responseData.getString("sid"));
		editor.commit();
		
		restoreConfig();
		
	}
    
    /**
     * Stores only the top-level identity fields and does not reload memory, so getSid keeps
     * returning the earlier value until restoreConfig next runs.
     */
    private void saveResponseInfo(final JSONObject responseData) throws JSONException {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(PREF_DID, responseData.getString("did"));
		editor.putString(PREF_V, responseData.getString("v"));
		editor.putString(SID, responseData.getString("sid"));
		editor.commit();	
	}
    
    /**
     * Compares dotted numeric versions part by part and returns the strictly greater string, or
     * "-1" when they are equal. Extra trailing parts count only if one is non-zero. For example,
     * maxVer("6.4", "6.3.4") returns "6.4" at the second part, and maxVer("1.0.1", "1.0") returns
     * "1.0.1". By contrast, maxVer("1.0.0", "1.0") returns "-1". A part that is not an integer
     * throws NumberFormatException.
     */
    public static String maxVer(String ver1, String ver2) {
		
		String[] v1 = ver1.split("\\.");
		String[] v2 = ver2.split("\\.");
		int length = v1.length < v2.length ? v1.length : v2.length;
		
		for (int i = 0; i < length; i++) {
			if (Integer.valueOf(v1[i]) > Integer.valueOf(v2[i])) {
				return ver1;
			} else if (Integer.valueOf(v1[i]) < Integer.valueOf(v2[i])) {
				return ver2;
			}
		}
		
		if (v1.length == v2.length) {
			return "-1";
		} else if (v1.length > v2.length) {
			for (int i = length; i < v1.length; i++) {
				if (Integer.valueOf(v1[i]) > 0) {
					return ver1;
				}
			}
		} else {
			for (int i = length; i < v2.length; i++) {
				if (Integer.valueOf(v2[i]) > 0) {
					return ver2;
				}
			}
		}
		return "-1";
	}
    
    /**
     * 按顺序执行，先下载jar，成功以后更新config，成功通知listener
     * 
     */
    void update() {	
    	
    	try {
    		mHeader.put("Connection", "close");
    		mHeader.put("Content-Type", "application/x-www-form-urlencoded");
    	} catch(JSONException je) {
    		
    	}

    	HttpPostTask task = new HttpPostTask(null, sPostUrl,  mHeader, getRequestData(), 400, true, 5, null, "UTF-8");
    	task.setOnResponseListener(new HttpResponseListener() {
			
			@Override
			public void onResponseSuccess(HttpTask task, Object result) {
				
				final JSONObject responseObject = (JSONObject)result;
				try {
					
					// The task result wraps the HTTP status in "stateCode" and the body as a
					// string in "response", which is parsed again below.
					int statusCode = responseObject.getInt("stateCode");
					
		    		if (statusCode == 200) {

	    				final JSONObject responseData = new JSONObject(responseObject.getString("response"));
	    				final JSONObject data = responseData.getJSONObject("data");
	    				
    					boolean needDownload = false;
		        		
    					// uswitch must be the string "1" or "0"; anything else throws, and the
    					// outer catch turns that into a fail result.
    					String sv = data.getString("uswitch");
		        		if ("1".equals(sv) || "0".equals(sv)) {
		        			
		        		} else {
		        			throw new RuntimeException("uswitch error!");
		        		}
    					
		        		String v = data.getString("corever");
		        		String md5 = data.getString("md5");
		        		String md5Local = getMD5();
		        		
		        		String vl = getVersion();
		        		String vm = JallaTixEnviroment.SDK_Version;

		        		String url = data.getString("upurl");
		        	
		        		
		        		// Downloads when the server version differs from both the saved core
		        		// version and this SDK's version and is strictly newer than the SDK
		        		// version. It also downloads when the server repeats the saved version
		        		// with a different md5. Example: server "6.3.5", saved "0" and SDK "6.3.4"
		        		// trigger a download. Server "6.3.3" does not, since maxVer returns
		        		// "6.3.4".
		        		if (!v.equals(vl) && !v.equals(vm)
		        				&& maxVer(v, vm).equals(v)) {
		        			needDownload = true;
		        		} else if (v.equals(vl) && !md5.equals(md5Local)) {
		        			needDownload = true;
		        		}
		        		
		        		if (needDownload) {
							// Preferences are updated only after the download succeeds, so a
							// failed download leaves the old config in place and the same check
							// runs on the next update().
							HttpResTask httpResTask =new HttpResTask(url, getJarPath(), md5, true);
							
							httpResTask.setOnResponseListener(new HttpResponseListener() {
								
								@Override
								public void onResponseSuccess(HttpTask task, Object result) {

									try {
										saveReponseData(responseData);
										notifyResultSuccess();
									} catch (JSONException e1) {
										notifyResultFail();;
									}
									
								}

								@Override
								public void onResponseFail(HttpTask task, Object result) {
									notifyResultFail();
								}
							});

        					// Removes any leftover temporary jar before the download task is
        					// queued.
        					new File(getJarTempPath()).delete();
							
							TaskScheduler.getInstance().submit(httpResTask);

		        		} else {
		        			
		        			boolean isSwitch = "1".equals(sv) ? true : false;
		        			
		        			// Without a download, a full save happens only when the versions match
		        			// but the switch flag changed. Otherwise only did, v and sid are kept,
		        			// and the listener hears no change.
		        			if (v.equals(vl) && isSwitch != isSwitch()) {
		        				//本地版本和服务器返回版本相同，并且开关打开状态不一致，需要融合。
		        				saveReponseData(responseData);
		        				
		        				notifyResultSuccess();
		        			} else {
		        				saveResponseInfo(responseData);
		        				notifyResultNoChange();
		        			}
		        		}
		        		
		        		} else if (statusCode == 304) {
	        				// 304 reports no change without touching saved state.
	        				notifyResultNoChange();		    			
		    			} else {
		    				notifyResultFail();;
		    			}
				} catch (Exception e) {
					// Catches parse errors, missing keys, the uswitch check and version-parsing
					// failures alike.
					notifyResultFail();;
				}		
			}
			
			@Override
			public void onResponseFail(HttpTask task, Object result) {
				notifyResultFail();;
			}
		});
    	
    	TaskScheduler.getInstance().submit(task);
    	
    }
    
}
