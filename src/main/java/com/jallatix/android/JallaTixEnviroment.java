/*
 * Holds SDK-wide constants plus two small lookups. The constants cover event, refresh-interval,
 * network-state and ad-message codes, and the SDK version and platform that JallaTixEntryService
 * sends. AdvItem is the carrier the JS plugin dispatches to slot observers. getEnvironmentCode
 * maps DeviceInfo's network type string to a NetworkState code, and getAdRefreshTime turns a
 * refresh-interval code into a refresh time.
 */
package com.jallatix.android;

import com.cydenia.DeviceInfo;
import com.cydenia.plugin.CydeNiaCallbackContext;

import org.json.JSONObject;

public final class JallaTixEnviroment {
	
	public static final int  App_Customer_Event = 0;
	public static final int  App_Launching_Event = 1;
	public static final int  App_Terminating_Event = 2;
	
	public class AdRefreshInterval {
		public static final int Ad_No_Refresh = 0;
		public static final int Ad_Refresh_30 = 4;
		public static final int Ad_Refresh_60 = 5;
	}
	public class SystemEvent {
		public static final String App_Launching = "In";
		public static final String App_Terminating = "Out";		
	}
	public class NetworkState {
		/**
		 * 没有网络
		 */
		public static final int NS_NA = 0;
		/**
		 * 使用WIFI网络
		 */
		public static final int WIFI = 1;
		/**
		 * 使用2G网络
		 */
		public static final int SECOND_G = 2;
		/**
		 * 使用3G/4G网络
		 */
		public static final int THIRD_G = 3;
	}
	
	/**
	 * The NetworkState of the device's network (DeviceInfo's type: 4g counts as 3G, an unknown one as none).
	 */
	static int getEnvironmentCode() {
		String type = DeviceInfo.getInstance().getNetworkType();
		if ("wifi".equals(type)) {
			return NetworkState.WIFI;
		}
		if ("2g".equals(type)) {
			return NetworkState.SECOND_G;
		}
		return "3g".equals(type) || "4g".equals(type) ? NetworkState.THIRD_G : NetworkState.NS_NA;
	}

	/**
	 * Returns 7200 for 0 and 60 for 5; every other code, including 4 and out-of-range values such
	 * as 9, keeps the default of 30.
	 */
	static int getAdRefreshTime(int refreshInterval) {
		//0 不刷新， 相当于刷新2小时
		//4，30秒
		//5, 60秒
		int adRefreshTime = 30;
		switch (refreshInterval) {
		case 0:
			adRefreshTime = 2 * 60 * 60;
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			adRefreshTime = 60;
			break;
		}
		return adRefreshTime;
	}
	
	static final int AFFILIATE_ID_DEFAULT = 1;
	static final int AFFILIATE_SOURCE_TYPE_DEFAULT = 1;
	static final int SDK_OEM_ID = 3;
	static final int SDK_CLIENTTYPE = 1;
	
    /**
     * update() compares the server's corever against this; a core is downloaded only when it is
     * newer.
     */
    static final String SDK_Version = "6.3.4";
    static final String SDK_Version_Small = "";
	static final int SDK_PLATFORM = 2;
	
    static final int ADMAXCOUNT = 1;
    

	static final class ADMsg {
		public static final String MSG_ADV_EVENT = "advEvent";
		public static final String MSG_ADV_CONTENT = "advContent";
		public static final String MSG_ADV_BIND = "advBind";
	}
	
	class ADEvent {

		public static final int EVENT_REQUEST_FAILED = 10;
		public static final int EVENT_REQUEST_SUCCESS = 11;
		public static final int EVENT_SHOW_FAILED = 20;
		public static final int EVENT_SHOW_SUCCESS = 21;
		public static final int EVENT_CLOSE = 30;
		public static final int EVENT_CLICK = 31;
		public static final int EVENT_CONTENT_FAILED = 50;
		public static final int EVENT_WINDOW_HIDE = 40;
		public static final int EVENT_WINDOW_POPUP = 41;

	}
	
	/**
	 * Filled by JallaTixJSAdPlugin and dispatched by slot id; which fields are set depends on the
	 * action. Events carry mData and mMessage, content carries mData, bind carries a string in
	 * mData, and noticeSDK sets only mJsonData.
	 */
	static final class AdvItem {
		public String mAction;
		public String mSlotId;
		public Object mData;
		public String mMessage;
		public JSONObject mJsonData;
		public CydeNiaCallbackContext mCallback;		
	}
}
